/*
 * Runs one of many unrelated jobs: run() switches on taskId and casts target to whatever type that
 * branch needs, so the pair given to the constructor must match, or run() fails with
 * ClassCastException. Some branches are long-lived loops meant for their own thread: two server
 * accept loops and protocolLoop, which reads framed commands from a socket. The others are
 * one-shot callbacks posted to a handler, choreographer or executor. State is shared only through
 * the target objects, for example InfoItem's channel map and flags, which protocolLoop changes
 * under the object's monitor and signals with notify/notifyAll.
 */
package app.tv.server;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Choreographer;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.l_2;
import androidx.emoji2.text.w_2;
import androidx.fragment.app.j0_2;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.g0_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.room.RoomSQLiteQuery;

import animation.FrameAnimationHandler;
import animation.RunnableFrameCallback;
import animation.SpringForceModel;
import animation.SpringMotion;
import animation.SpringState;

import app.backup.BackgroundTask;
import app.backup.BackupDao;
import app.info.DetailSection;
import app.listeners.DualArgRunnable;
import app.listeners.MultiCallback;
import app.listeners.ReceiveStateRunnable;
import app.listeners.TaskRunnable2;
import app.listeners.TvExportStatusRunnable;
import app.tls.AdbCrypto;
import app.tls.AppDetailsAdapter;
import app.tls.InfoItem;
import app.tls.InstallJob;
import app.tls.InstallSession;
import app.util.StagedInstall;

import backup.BackupCallbackForwarder;

import backup.AppDetailsItem;
import app.backup.BackupAppsState;
import backup.BackupInfo;
import backupstate.BackupStateTask;

import collections.SimpleMap;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonSupport;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.carousel.CarouselSupport;
import sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import compat.ContextPermissions;
import compat.DiskCache;


import drag.DragHelper;

import emoji.EmojiMetadata;
import emoji.RepoLoaderCallback;

import endicon.FocusableController;
import endicon.ToggleController;

import events.EventRelay;

import androidx.core.provider.FontsContractCompat.FontInfo;

import io.appmetrica.analytics.impl.o2_2;
import io.appmetrica.analytics.impl.t1_2;
import io.appmetrica.analytics.impl.y0_2;


import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.nio.MappedByteBuffer;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;

import javax.crypto.Cipher;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

import preferences.SharedPrefs;

import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.common.AppDatabase;
import ru.jalvatra.tapk.installer2.impl.wirelessadb.WirelessAdbPairingService;
import ru.jalvatra.tapk.ui.activities.MainActivity;
import ru.jalvatra.tapk.ui.activities.TvExportActivity;
import ru.jalvatra.tapk.ui.activities.TvReceiveActivity;
import ru.jalvatra.tapk.ui.activities.info.ChangeLogActivity;

import sidesheet.SettleTracker;

import streams.StreamUtils;


import typefaces.TypefaceHelper;

import view.children.ViewSupport;

/** Runs one of several unrelated jobs, chosen by {@code taskId}, on {@code target}. */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 28 have their own cases, and any other value falls
     * to the default, which forwards a cancellation to a BackupCallbackForwarder.
     */
    public final int taskId;
    /**
     * Object the selected branch works on; its runtime type must be the one that branch casts to,
     * since nothing is checked before run() executes.
     */
    public final Object target;

    /**
     * Stores both values without validation, so a mismatched taskId and target only fails when
     * run() is called.
     */
    public TaskRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * Reads frames one at a time until the thread is interrupted, a third AUTH request arrives, or
     * any exception is thrown, and then tears down every open channel. Because InstallJob.read
     * blocks, the interrupt check only takes effect between frames. Only case 8 calls it.
     */
    private final void protocolLoop() {
        InfoItem infoItem = (InfoItem) target;
        while (!infoItem.thread.isInterrupted()) {
            try {
                InputStream inputStream;
                // Before the STLS handshake, frames come from the plain socket stream; afterwards
                // secure is true and they come from the TLS stream, which must already be set,
                // hence the null check.
                if (infoItem.secure) {
                    inputStream = infoItem.secureInput;
                    Objects.requireNonNull(inputStream);
                } else {
                    inputStream = infoItem.plainInput;
                }
                // Parses one frame using the peer version and id learned from the CNXN frame;
                // before CNXN arrives these still hold their initial values.
                InstallJob installJob = InstallJob.read(inputStream, infoItem.peerVersion, infoItem.peerId);
                int command = installJob.type;
                switch (command) {
                    case 1163086915: // CLSE
                    case 1163154007: // WRTE
                    case 1497451343: // OKAY
                        {
                            // Channel frames are dropped until CNXN has set ready, so anything
                            // arriving before the connection is established is ignored.
                            if (!infoItem.ready) {
                                continue;
                            }
                            // A frame for a channel that is not in the map, for example one
                            // already closed, is silently skipped.
                            AppDetailsAdapter appDetailsAdapter = infoItem.channels.get(installJob.channel);
                            if (appDetailsAdapter == null) {
                                continue;
                            }
                            // Locks the adapter because an OKAY frame hands its remote id to a
                            // thread waiting on this same monitor; notify wakes one such waiter
                            // after ready is set to true.
                            synchronized (appDetailsAdapter) {
                                int type = installJob.type;
                                if (type == 1497451343) {
                                    appDetailsAdapter.remoteId = installJob.value;
                                    appDetailsAdapter.ready.set(true);
                                    appDetailsAdapter.notify();
                                } else if (type == 1163154007) {
                                    // Data is passed to the adapter first, and only then is an
                                    // OKAY frame sent back carrying the local and remote ids,
                                    // which acknowledges the write to the peer.
                                    appDetailsAdapter.writeData(installJob.payload);
                                    appDetailsAdapter.owner.sendFrame(InstallSession.frame(1497451343, appDetailsAdapter.localId, appDetailsAdapter.remoteId, null));
                                } else {
                                    // The channel leaves the map before it is closed, so any later
                                    // frame for the same id is dropped at the lookup above.
                                    infoItem.channels.remove(Integer.valueOf(installJob.channel));
                                    appDetailsAdapter.closeChannel(true);
                                }
                                continue;
                            }
                        }
                    case 1213486401: // AUTH
                        {
                            // AUTH is only answered on a plain connection and only when the
                            // frame's first argument is 1; every other AUTH frame is ignored.
                            if (infoItem.secure || installJob.value != 1) {
                                continue;
                            }
                            byte[] frame;
                            // Answers AUTH in two steps. The first request is answered by signing
                            // the token and sets keyExchanged. The second sends the public key and
                            // sets keyRequested. A third request sets keyRejected and stops the
                            // loop.
                            if (infoItem.keyExchanged) {
                                if (infoItem.keyRequested) {
                                    infoItem.keyRejected = true;
                                    // This break leaves the switch and reaches the break after the
                                    // try block, so the loop ends and teardown runs.
                                    break;
                                }
                                // Sends the RSA public key, encoded by AdbCrypto together with
                                // infoItem.nonce, in an AUTH frame whose first argument is 3.
                                frame = InstallSession.frame(1213486401, 3, 0, AdbCrypto.encryptPublicKey((RSAPublicKey) infoItem.keyPair.certificate.getPublicKey(), infoItem.nonce));
                                infoItem.keyRequested = true;
                            } else {
                                PrivateKey privateKey = infoItem.keyPair.privateKey;
                                byte[] token = installJob.payload;
                                int[] keyWords = AdbCrypto.keyWords;
                                // Raw RSA with no padding, initialised in encrypt mode with the
                                // private key, produces a signature. The fixed padBytes prefix is
                                // fed in through update and the peer's token through doFinal, so
                                // the signed block is prefix followed by token.
                                Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
                                cipher.init(1, privateKey);
                                cipher.update(AdbCrypto.padBytes);
                                frame = InstallSession.frame(1213486401, 2, 0, cipher.doFinal(token));
                                infoItem.keyExchanged = true;
                            }
                            infoItem.sendFrame(frame);
                            continue;
                        }
                    case 1314410051: // CNXN
                        // Records the peer's version and id for parsing later frames, then marks
                        // the link ready; notifyAll wakes every thread waiting on the InfoItem for
                        // the connection.
                        synchronized (infoItem) {
                            infoItem.peerVersion = installJob.value;
                            infoItem.peerId = installJob.channel;
                            infoItem.ready = true;
                            infoItem.notifyAll();
                            continue;
                        }
                    case 1397511251: // STLS
                        {
                            // The STLS reply goes out over the plain stream first. The existing
                            // plain socket is then layered in TLS with autoClose set to true, so
                            // closing the TLS socket also closes the plain one.
                            infoItem.sendFrame(InstallSession.frame(1397511251, 16777216, 0, null));
                            SSLSocket sSLSocket = (SSLSocket) d_2.createAdbTlsContext(infoItem.keyPair).getSocketFactory()
                                    .createSocket(infoItem.plainSocket, infoItem.host, infoItem.port, true);
                            // Blocks until the handshake completes; a failure throws, is caught
                            // below and ends the loop.
                            sSLSocket.startHandshake();
                            Log.d("c", "Handshake succeeded.");
                            // Swaps the input stream, the output stream and the secure flag
                            // together under the InfoItem lock, so a thread holding that lock
                            // never sees the new output with the old flag.
                            synchronized (infoItem) {
                                infoItem.secureInput = sSLSocket.getInputStream();
                                infoItem.output = sSLSocket.getOutputStream();
                                infoItem.secure = true;
                                continue;
                            }
                        }
                    default:
                        {
                            // Unknown commands are only logged and the loop reads the next frame.
                            Log.e("c", String.format("Unrecognized command = 0x%x", Integer.valueOf(command)));
                            continue;
                        }
                }
            } catch (Exception e2) {
                // Keeps the failure on the InfoItem before the loop ends, so it can still be read
                // after the connection is marked closed.
                infoItem.lastError = e2;
                e2.printStackTrace();
            }
            // reached after a rejected key or a failure
            break;
        }
        // Closes every remaining channel, ignoring close errors, and empties the map. notifyAll is
        // called before ready and open are cleared, but waiters cannot run until this synchronized
        // block exits, so they always see both flags false.
        synchronized (infoItem) {
            ConcurrentHashMap concurrentHashMap = infoItem.channels;
            for (AppDetailsAdapter appDetailsAdapter3 : (Collection<AppDetailsAdapter>) concurrentHashMap.values()) {
                try {
                    appDetailsAdapter3.close();
                } catch (IOException ignored) {
                }
            }
            concurrentHashMap.clear();
            infoItem.notifyAll();
            infoItem.ready = false;
            infoItem.open = false;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (taskId) {
            case 0:
                {
                    // Serves export connections one at a time. Each accepted socket gets a 30000
                    // ms (30 s) read timeout and is closed by try-with-resources once
                    // handleConnection returns or fails.
                    TvWebServer tvWebServer = (TvWebServer) target;
                    while (!tvWebServer.closed) {
                        try (Socket socket = tvWebServer.serverSocket.accept()) {
                            // activeSocket points at the connection only while it is being served;
                            // the finally block resets it to null even when handling fails.
                            tvWebServer.activeSocket = socket;
                            try {
                                socket.setSoTimeout(30000);
                                // The inner catch swallows IOException, including SocketException,
                                // from setSoTimeout and handleConnection, so only accept or the
                                // socket close reaches the outer catches.
                                tvWebServer.handleConnection(socket);
                            } catch (IOException e) {
                                // a failed connection does not stop the server
                            }
                        } catch (SocketException e) {
                            // A SocketException while closed is false ends the loop and posts
                            // TvExportStatusRunnable with state 2 to the export activity's UI
                            // thread. When closed is already true, the loop ends without any
                            // report.
                            if (!tvWebServer.closed) {
                                TvExportActivity tvExportActivity = (TvExportActivity) ((MultiCallback) tvWebServer.payload).target;
                                tvExportActivity.runOnUiThread(new TvExportStatusRunnable(tvExportActivity, 2));
                            }
                            break;
                        } catch (IOException e) {
                            // Any other accept failure retries the loop unless the server has been
                            // closed.
                            if (tvWebServer.closed) {
                                break;
                            }
                        } finally {
                            tvWebServer.activeSocket = null;
                        }
                    }
                    return;
                }
            case 1:
                {
                    // Works like case 0 but for receiving. Here accept has its own try, so an
                    // accept failure is handled before any connection exists, and transfers get a
                    // longer 300000 ms (5 min) read timeout.
                    TvWebServer tvWebServer2 = (TvWebServer) target;
                    while (!tvWebServer2.closed) {
                        Socket socket2;
                        try {
                            socket2 = tvWebServer2.serverSocket.accept();
                        } catch (SocketException e) {
                            if (!tvWebServer2.closed) {
                                // An unexpected SocketException from accept posts
                                // ReceiveStateRunnable with state 2 to the receive activity's UI
                                // thread; either way the thread then returns.
                                f0_2 receiveCallback = (f0_2) tvWebServer2.source;
                                ((TvReceiveActivity) receiveCallback.b).runOnUiThread(new ReceiveStateRunnable(receiveCallback, 2));
                            }
                            return;
                        } catch (IOException e) {
                            // Other accept errors are retried; the while condition stops the loop
                            // once closed is set.
                            continue;
                        }
                        // Try-with-resources closes the connection after each transfer, whether it
                        // succeeds or fails.
                        try (Socket connection = socket2) {
                            tvWebServer2.activeSocket = connection;
                            connection.setSoTimeout(300000);
                            tvWebServer2.handleConnection(connection);
                        } catch (IOException e) {
                            // a failed transfer does not stop the server
                        } finally {
                            tvWebServer2.activeSocket = null;
                        }
                    }
                    return;
                }
            case 2:
                ((j0_2) target).invalidateOptionsMenu();
                return;
            case 3:
                {
                    // Runs the stored runnable at most once: the field is cleared after the run,
                    // so a second post of this task does nothing. If the runnable throws, the
                    // field is not cleared.
                    l_2 executor = (l_2) target;
                    Runnable runnable = executor.b;
                    if (runnable != null) {
                        runnable.run();
                        executor.b = null;
                    }
                    return;
                }
            case 4:
                androidx.activity.n_2.b((androidx.activity.n_2) target);
                return;
            case 5:
                {
                    w_2 loader = (w_2) target;
                    // Returns early when loader.h is null, checked while holding the lock object
                    // loader.d, so no font work is done in that case.
                    Object lock = loader.d;
                    synchronized (lock) {
                        if (loader.h == null) {
                            return;
                        }
                    }
                    try {
                        FontInfo font = loader.d();
                        int resultCode = font.getResultCode();
                        if (resultCode == 2) {
                            Object lock2 = loader.d;
                            synchronized (lock2) {}
                        }
                        // Any non-zero fetch result code is turned into a RuntimeException. The
                        // outer catch then reports it through onFailed, just like any other
                        // failure while loading.
                        if (resultCode != 0) {
                            String message = "fetchFonts result is not OK. (" + resultCode + ")";
                            throw new RuntimeException(message);
                        }
                        BackgroundTask metadata;
                        try {
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            Context context = loader.a;
                            FontInfo[] fonts = {font};
                            // Builds the Typeface and a read-only memory map of the same font URI;
                            // if either one is null the load fails.
                            Typeface typeface = TypefaceHelper.impl.createFromFontInfo(context, fonts, 0);
                            MappedByteBuffer buffer = d_2.mapReadOnly(loader.a, font.getUri());
                            if (buffer == null || typeface == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                EmojiMetadata emojiMetadata = com.bumptech.glide.c_2.readEmojiMetadata(buffer);
                                // Pairs the typeface with the emoji metadata parsed from the
                                // mapped buffer; this pair is what the callback receives on
                                // success.
                                metadata = new BackgroundTask(typeface, emojiMetadata);
                            } catch (Throwable th2) {
                                Trace.endSection();
                                throw th2;
                            }
                            Trace.endSection();
                        } catch (Throwable th3) {
                            Trace.endSection();
                            throw th3;
                        }
                        Trace.endSection();
                        // The callback is read from loader.h and called while holding loader.d,
                        // the same lock used for the early null check, and is skipped if it has
                        // been cleared by then.
                        synchronized (loader.d) {
                            RepoLoaderCallback callback = (RepoLoaderCallback) loader.h;
                            if (callback != null) {
                                callback.onLoaded(metadata);
                            }
                        }
                        // loader.a() runs after both the success path and the failure path.
                        loader.a();
                    } catch (Throwable th4) {
                        synchronized (loader.d) {
                            RepoLoaderCallback callback = (RepoLoaderCallback) loader.h;
                            if (callback != null) {
                                callback.onFailed(th4);
                            }
                        }
                        loader.a();
                    }
                    return;
                }
            case 6:
                {
                    // Dispatches ON_PAUSE when field b is zero and records in c that it did.
                    // ON_STOP follows only when a is also zero and c is set, after which d is set.
                    g0_2 lifecycleOwner = (g0_2) target;
                    LifecycleRegistry registry = lifecycleOwner.f;
                    if (lifecycleOwner.b == 0) {
                        lifecycleOwner.c = true;
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                    if (lifecycleOwner.a == 0 && lifecycleOwner.c) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                        lifecycleOwner.d = true;
                    }
                    return;
                }
            case 7:
                {
                    // Advances every registered spring by one animation frame, removes those that
                    // have settled, and schedules another frame while any remain.
                    FrameAnimationHandler handler = (FrameAnimationHandler) ((FrameAnimationHandler) target).dispatcher.owner;
                    // Both timestamps come from uptimeMillis: frameTime drives the spring step,
                    // and currentTime is compared with the delayed start times.
                    long frameTime = SystemClock.uptimeMillis();
                    ArrayList callbacks = handler.callbacks;
                    long currentTime = SystemClock.uptimeMillis();
                    for (int i = 0; i < callbacks.size(); i++) {
                        SpringMotion motion = (SpringMotion) callbacks.get(i);
                        if (motion != null) {
                            SimpleMap delayedStartTimes = handler.delayedStartTimes;
                            // A motion with a delayed start is skipped until its start time has
                            // passed; its map entry is then removed, so later frames no longer
                            // check it.
                            Long startTime = (Long) delayedStartTimes.get(motion);
                            if (startTime != null) {
                                if (startTime >= currentTime) {
                                    continue;
                                }
                                delayedStartTimes.remove(motion);
                            }
                            long lastFrameTime = motion.lastFrameTime;
                            // A lastFrameTime of 0 marks the first frame: it only records the time
                            // and applies the current value, with no physics step.
                            if (lastFrameTime == 0L) {
                                motion.lastFrameTime = frameTime;
                                motion.setPropertyValue(motion.value);
                            } else {
                                motion.lastFrameTime = frameTime;
                                float durationScale = SpringMotion.getHandler().durationScale;
                                // Scales elapsed time by the duration scale. For example, 16 ms at
                                // a scale of 0.5 becomes a 32 ms step. A scale of 0 uses
                                // 2147483647 ms, so the spring takes one very large step.
                                long deltaT = durationScale == 0.0F ? 2147483647L : (long) ((frameTime - lastFrameTime) / durationScale);
                                boolean finished;
                                // An end request skips physics: any pending target is applied
                                // first, then the value snaps to the final position with zero
                                // velocity and the motion counts as finished.
                                if (motion.endRequested) {
                                    float pendingPosition = motion.pendingPosition;
                                    // Float.MAX_VALUE is the marker for no pending target, and it
                                    // is put back after the pending value is consumed.
                                    if (pendingPosition != Float.MAX_VALUE) {
                                        motion.spring.finalPosition = pendingPosition;
                                        motion.pendingPosition = Float.MAX_VALUE;
                                    }
                                    motion.value = (float) motion.spring.finalPosition;
                                    motion.velocity = 0.0F;
                                    motion.endRequested = false;
                                    finished = true;
                                } else {
                                    // When the target changed mid-flight, the frame is split into
                                    // two halves: the first half moves toward the old final
                                    // position and the second toward the new one. For example, a
                                    // deltaT of 17 gives two 8 ms halves, because integer division
                                    // drops 1 ms.
                                    if (motion.pendingPosition != Float.MAX_VALUE) {
                                        SpringForceModel spring = motion.spring;
                                        double startValue = motion.value;
                                        double startVelocity = motion.velocity;
                                        long halfDelta = deltaT / 2L;
                                        SpringState firstHalf = spring.updateValues(startValue, startVelocity, halfDelta);
                                        SpringForceModel pendingSpring = motion.spring;
                                        pendingSpring.finalPosition = motion.pendingPosition;
                                        motion.pendingPosition = Float.MAX_VALUE;
                                        SpringState secondHalf = pendingSpring.updateValues(firstHalf.value, firstHalf.velocity, halfDelta);
                                        motion.value = secondHalf.value;
                                        motion.velocity = secondHalf.velocity;
                                    } else {
                                        SpringState state = motion.spring.updateValues(motion.value, motion.velocity, deltaT);
                                        motion.value = state.value;
                                        motion.velocity = state.velocity;
                                    }
                                    // Clamps the value into the finite float range before the
                                    // settle test compares it.
                                    motion.value = Math.max(motion.value, -Float.MAX_VALUE);
                                    motion.value = Math.min(motion.value, Float.MAX_VALUE);
                                    float value = motion.value;
                                    float velocity = motion.velocity;
                                    SpringForceModel force = motion.spring;
                                    // The spring settles only when both the speed and the distance
                                    // to the final position are under their thresholds; it then
                                    // snaps exactly to the final position with zero velocity.
                                    if (Math.abs(velocity) < force.velocityThreshold
                                            && Math.abs(value - (float) force.finalPosition) < force.valueThreshold) {
                                        motion.value = (float) motion.spring.finalPosition;
                                        motion.velocity = 0.0F;
                                        finished = true;
                                    } else {
                                        finished = false;
                                    }
                                }
                                motion.value = Math.min(motion.value, Float.MAX_VALUE);
                                motion.value = Math.max(motion.value, -Float.MAX_VALUE);
                                motion.setPropertyValue(motion.value);
                                // A finished motion is marked not running and its callback slot is
                                // set to null instead of being removed. This keeps the indices of
                                // the loop still in progress unchanged; listDirty asks for
                                // compaction afterwards.
                                if (finished) {
                                    ArrayList endListeners = motion.endListeners;
                                    motion.running = false;
                                    FrameAnimationHandler instance = SpringMotion.getHandler();
                                    instance.delayedStartTimes.remove(motion);
                                    ArrayList instanceCallbacks = instance.callbacks;
                                    int indexOf = instanceCallbacks.indexOf(motion);
                                    if (indexOf >= 0) {
                                        instanceCallbacks.set(indexOf, null);
                                        instance.listDirty = true;
                                    }
                                    // Resetting lastFrameTime and startValueSet makes the next
                                    // start treat its first frame as initialisation again.
                                    motion.lastFrameTime = 0L;
                                    motion.startValueSet = false;
                                    for (int j = 0; j < endListeners.size(); j++) {
                                        if (endListeners.get(j) != null) {
                                            // no end listener type is left, so any entry fails the cast
                                            throw new ClassCastException();
                                        }
                                    }
                                    // Removes null listeners by walking from the end, so each
                                    // removal does not shift entries that have not been visited
                                    // yet.
                                    for (int j = endListeners.size() - 1; j >= 0; j--) {
                                        if (endListeners.get(j) == null) {
                                            endListeners.remove(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Compacts the callback list only after the whole pass, iterating backwards
                    // for the same index reason as above.
                    if (handler.listDirty) {
                        for (int i = callbacks.size() - 1; i >= 0; i--) {
                            if (callbacks.get(i) == null) {
                                callbacks.remove(i);
                            }
                        }
                        // On API 33 and above, an empty callback list also unregisters the
                        // duration-scale listener.
                        if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                            handler.durationScaleListener.unregister();
                        }
                        handler.listDirty = false;
                    }
                    // Posts the handler's frame runnable to the choreographer again only while
                    // callbacks remain, so the per-frame chain stops by itself once every spring
                    // has settled.
                    if (callbacks.size() > 0) {
                        StagedInstall staged = (StagedInstall) handler.scheduler;
                        TaskRunnable frameRunnable = (TaskRunnable) handler.frameRunnable;
                        ((Choreographer) staged.choreographer).postFrameCallback(new RunnableFrameCallback(frameRunnable, 0));
                    }
                    return;
                }
            case 8:
                protocolLoop();
                return;
            case 9:
                {
                    MainActivity mainActivity = (MainActivity) target;
                    // Checks the third bottom-navigation item (index 2) and passes it to the same
                    // handler a user tap would reach.
                    MenuItem item = mainActivity.bottomNav.getMenu().getItem(2);
                    item.setChecked(true);
                    mainActivity.onNavigationItemSelected(item);
                    return;
                }
            case 10:
                {
                    SettleTracker tracker = (SettleTracker) target;
                    // Clears posted first, so a new settle task can be posted while this one runs.
                    tracker.posted = false;
                    SideSheetBehavior behavior = (SideSheetBehavior) tracker.behavior;
                    DragHelper dragHelper = behavior.i;
                    // Keeps settling while the drag helper reports more motion; otherwise, when
                    // behavior.h is 2, it calls behavior.x with the target state.
                    if (dragHelper != null && dragHelper.continueSettling()) {
                        tracker.continueSettlingToState(tracker.targetState);
                    } else if (behavior.h == 2) {
                        behavior.x(tracker.targetState);
                    }
                    return;
                }
            case 11:
                {
                    ChangeLogActivity activity = (ChangeLogActivity) target;
                    // Chooses the changelog language. A saved value starting with "zh" gives "zh",
                    // one starting with "en" is used as stored (so "en" stays "en"), and any other
                    // value such as "de" gives "ru". A missing preference is read as "ru".
                    String language = "zh";
                    ArrayList<DetailSection> arrayList4 = new ArrayList<>();
                    try {
                        InputStream open = activity.getAssets().open("changelog.json");
                        InputStreamReader inputStreamReader = new InputStreamReader(open);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                        String json = sb.toString();
                        JSONArray jSONArray = new JSONObject(json).getJSONArray("versions");
                        // Reads "lang" from the app's shared preferences with "ru" as the default;
                        // a null result is also treated as "ru" on the next line.
                        String string = activity.getSharedPreferences(SharedPrefs.getPrefsName(activity), 0).getString("lang", "ru");
                        String savedLanguage = (string == null ? "ru" : string).trim().toLowerCase();
                        if (!savedLanguage.startsWith("zh")) {
                            language = !savedLanguage.startsWith("en") ? "ru" : savedLanguage;
                        }
                        for (int i18 = 0; i18 < jSONArray.length(); i18++) {
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i18);
                            String string2 = jSONObject2.getString("version");
                            JSONArray jSONArray2 = jSONObject2.getJSONArray("items");
                            ArrayList<String> arrayList5 = new ArrayList<>();
                            for (int i19 = 0; i19 < jSONArray2.length(); i19++) {
                                JSONObject jSONObject3 = jSONArray2.getJSONObject(i19);
                                // Each item uses the text for the chosen language when present,
                                // otherwise the "en" text, then "ru", and finally an empty string.
                                String optString = jSONObject3.optString(language, null);
                                if (optString != null) {
                                    arrayList5.add(optString);
                                } else {
                                    arrayList5.add(jSONObject3.optString("en", jSONObject3.optString("ru", "")));
                                }
                            }
                            arrayList4.add(new DetailSection(string2, arrayList5));
                        }
                    } catch (Exception e2) {
                        Log.e("ChangeLogActivity", "Failed to load changelog JSON", e2);
                        ArrayList<String> arrayList6 = new ArrayList<>();
                        arrayList6.add(activity.getString(R.string.error));
                        String title = activity.getString(R.string.changelog_title);
                        arrayList4.add(new DetailSection(title, arrayList6));
                    }
                    // Posts the built sections to the activity through activity.handler as a
                    // TaskRunnable2 of kind 6, whether loading succeeded or failed.
                    activity.handler.post(new TaskRunnable2(activity, 6, arrayList4));
                    return;
                }
            case 12:
                {
                    WirelessAdbPairingService service = (WirelessAdbPairingService) target;
                    // Ends pairing with the reason "timeout"; the two flags are passed to
                    // finishPairing unchanged.
                    service.finishPairing("timeout", false, true);
                    return;
                }
            case 13:
                {
                    // Removes the view's callback and gives it a fully transparent background
                    // (color int 0).
                    View view = (FrameLayout) target;
                    ViewSupport.setViewCallback(view, null);
                    view.setBackground(new ColorDrawable(0));
                    return;
                }
            case 14:
                {
                    // Recreates the activity unless it is already finishing. API 28 and above
                    // simply call recreate(). Older versions try a reflective path that wraps the
                    // restart with a lifecycle-callbacks object, and fall back to a plain
                    // recreate() when that path is unavailable or throws.
                    Activity activity = (Activity) target;
                    if (!activity.isFinishing()) {
                        Handler handler = ContextPermissions.mainHandler;
                        Method relaunchMethod = ContextPermissions.relaunchMethod;
                        int sdkInt = Build.VERSION.SDK_INT;
                        if (sdkInt >= 28) {
                            activity.recreate();
                        } else {
                            // The reflective path needs a performStop method, and on API 26 and 27
                            // it also needs relaunchMethod. For example, API 26 with a null
                            // relaunchMethod goes straight to recreate(), while API 25 with
                            // performStopTwoArgs present tries reflection.
                            if ((sdkInt != 26 && sdkInt != 27 || relaunchMethod != null)
                                    && (ContextPermissions.performStopThreeArgs != null || ContextPermissions.performStopTwoArgs != null)) {
                                try {
                                    // Both the activity token and the main-thread object are read
                                    // reflectively; if either one is null the code falls through
                                    // to a plain recreate().
                                    Object token = ContextPermissions.tokenField.get(activity);
                                    if (token != null) {
                                        Object activityThread = ContextPermissions.mainThreadField.get(activity);
                                        if (activityThread != null) {
                                            Application application = activity.getApplication();
                                            DiskCache activityLifecycleCallbacks = new DiskCache(activity);
                                            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
                                            // Registers the callbacks object before the restart
                                            // and posts DualArgRunnable kind 2 with the token. The
                                            // finally block posts kind 3 with the application,
                                            // even if the relaunch throws.
                                            handler.post(new DualArgRunnable(2, activityLifecycleCallbacks, token, false));
                                            boolean relaunch = sdkInt == 26 || sdkInt == 27;
                                            try {
                                                if (relaunch) {
                                                    // On API 26 and 27 the relaunch method is invoked
                                                    // reflectively with the token and fixed arguments;
                                                    // other versions use recreate().
                                                    relaunchMethod.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                                } else {
                                                    activity.recreate();
                                                }
                                            } finally {
                                                handler.post(new DualArgRunnable(3, application, activityLifecycleCallbacks, false));
                                            }
                                            // Returning here keeps the fallback recreate() below
                                            // from running a second time. If the relaunch throws
                                            // instead, the outer catch swallows it and the
                                            // fallback recreate() still runs.
                                            return;
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                            activity.recreate();
                        }
                    }
                    return;
                }
            case 15:
                MaterialButtonSupport.a((MaterialButton) target);
                return;
            case 16:
                ((ToggleController) target).animateIcon(true);
                return;
            case 17:
                {
                    FocusableController focusableController = (FocusableController) target;
                    // Copies the popup's current showing state into the end icon's checked state
                    // and into popupShowing, keeping the two in step.
                    boolean isPopupShowing = focusableController.autoCompleteView.isPopupShowing();
                    focusableController.setEndIconChecked(isPopupShowing);
                    focusableController.popupShowing = isPopupShowing;
                    return;
                }
            case 18:
                ((TextInputLayout) target).getEditText().requestLayout();
                return;
            case 19:
                {
                    BackupStateTask backupStateTask = (BackupStateTask) target;
                    // Publishes state 2 with the package's detail record and its listed backups
                    // when the record exists, otherwise state 3 with null data. The details are
                    // loaded before each read.
                    BackupInfo backupInfo = backupStateTask.info;
                    String packageName = backupStateTask.packageName;
                    backupInfo.ensureLoaded();
                    if (backupInfo.details.get(packageName) != null) {
                        backupInfo.ensureLoaded();
                        AppDetailsItem appRecord = backupInfo.details.get(packageName);
                        ArrayList backups = backupInfo.store.listBackups(packageName);
                        backupStateTask.setState(new BackupAppsState(2, appRecord, backups));
                    } else {
                        backupStateTask.setState(new BackupAppsState(3, null, null));
                    }
                    return;
                }
            case 20:
                CarouselSupport.o0((CarouselLayoutManager) target);
                return;
            case 21:
                {
                    // Deletes icon files that are neither in knownFiles nor referenced by the
                    // icon_file column of any BackupEntity row, logging counts and the elapsed
                    // time.
                    BackgroundTask task = (BackgroundTask) target;
                    long currentTimeMillis = System.currentTimeMillis();
                    Log.i("DaoBackedBackupIndex", "Icons vacuum started");
                    int skippedFiles = 0;
                    int validFiles = 0;
                    int deletedFiles = 0;
                    try {
                        File[] listFiles = task.iconDir().listFiles();
                        // listFiles returns null when the directory is missing or unreadable; both
                        // that and an empty directory end the run with only a log line.
                        if (listFiles == null || listFiles.length == 0) {
                            Log.i("DaoBackedBackupIndex", "Icons vacuum cancelled, no icon files found");
                            return;
                        }
                        int length = listFiles.length;
                        for (int i = 0; i < length; i++) {
                            File file = listFiles[i];
                            // Files in knownFiles are counted as skipped and never queried against
                            // the database.
                            if (((Set) task.knownFiles).contains(file)) {
                                skippedFiles++;
                            } else {
                                BackupDao backupDao = (BackupDao) task.dao;
                                String iconFile = file.getAbsolutePath();
                                AppDatabase appDatabase = (AppDatabase) backupDao.database;
                                // The EXISTS query always returns one row holding 0 or 1, with the
                                // file's absolute path bound as its only parameter.
                                RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                                        "SELECT EXISTS (SELECT 1 FROM BackupEntity WHERE icon_file = ? LIMIT 1)", 1);
                                if (iconFile == null) {
                                    query.bindNull(1);
                                } else {
                                    query.bindString(1, iconFile);
                                }
                                appDatabase.ensureOpen();
                                Cursor cursor = StreamUtils.queryCursor(appDatabase, query, false);
                                boolean referenced;
                                try {
                                    // A non-zero first column means the file is referenced. The
                                    // cursor is closed and the query released in finally, even if
                                    // reading throws.
                                    referenced = cursor.moveToFirst() && cursor.getInt(0) != 0;
                                } finally {
                                    cursor.close();
                                    query.release();
                                }
                                if (referenced) {
                                    validFiles++;
                                } else {
                                    file.delete();
                                    deletedFiles++;
                                }
                            }
                        }
                        Log.i("DaoBackedBackupIndex",
                                String.format("Icons vacuum finished in %d ms.\nValid files: %d\nSkipped files: %d\nDeleted files: %d",
                                Long.valueOf(System.currentTimeMillis() - currentTimeMillis),
                                Integer.valueOf(validFiles), Integer.valueOf(skippedFiles), Integer.valueOf(deletedFiles)));
                        return;
                    } catch (Exception e3) {
                        // A failure part-way through logs the counts reached so far along with the
                        // exception; files already deleted stay deleted.
                        Log.w("DaoBackedBackupIndex",
                                String.format("Icons vacuum failed, time spent - %d ms.\nValid files: %d\nSkipped files: %d\nDeleted files: %d",
                                Long.valueOf(System.currentTimeMillis() - currentTimeMillis), Integer.valueOf(validFiles),
                                Integer.valueOf(skippedFiles), Integer.valueOf(deletedFiles)), e3);
                        return;
                    }
                }
            case 22:
                ((io.appmetrica.analytics.impl.e_2) target).a();
                return;
            case 23:
                o2_2.a((o2_2) target);
                return;
            case 24:
                ((t1_2) target).e();
                return;
            case 25:
                t1_2.a((Object[]) target);
                return;
            case 26:
                ((y0_2) target).o();
                return;
            case 27:
                ((EventRelay) target).listener.onEvent();
                return;
            case 28:
                {
                    app.jalnorix.BackgroundTask task2 = (app.jalnorix.BackgroundTask) target;
                    Handler mainHandler = app.jalnorix.BackgroundTask.MAIN_HANDLER;
                    try {
                        // Runs doInBackground on the calling thread. The result is posted to the
                        // main handler as TaskRunnable2 kind 27, or a thrown Exception as kind 28;
                        // a thrown Error is not caught.
                        Object result = task2.doInBackground(task2.input);
                        mainHandler.post(new TaskRunnable2(task2, 27, result));
                    } catch (Exception e) {
                        mainHandler.post(new TaskRunnable2(task2, 28, e));
                    }
                    return;
                }
            default:
                ((BackupCallbackForwarder) target).listener.onCancelled();
                return;
        }
    }
}
