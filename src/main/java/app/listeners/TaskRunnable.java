/*
 * Runs one of many deferred jobs, chosen by kind, with argument and holder cast to whatever that
 * kind expects: a debounced search, repeating icon animations, activity recreation steps, API
 * connection and sign-in results, a guarded thread task, a typeface callback, an app set ID
 * lookup, and task continuation and result delivery. Work happens only when run, after creation,
 * so the objects each kind touches must still be usable by then. Kinds 1 and 5 post the same
 * instance again, forming a loop that ends when a check fails. The delivery kinds hold the lock of
 * the holder's handler object while calling back.
 */
package app.listeners;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.IInterface;
import android.os.StrictMode;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import api.ApiClient;
import apimanager.ApiConnection;
import apimanager.ApiKey;
import apimanager.ApiManager;
import apimanager.SignInHandler;
import app.common.ImageRequest;
import app.info.RequestDispatcher;
import app.settings.InstallerFragment;
import app.util.TypedHolder;
import appset.AppSetInfo;
import core.TaskExecutor;
import executor.GuardedThreadFactory;
import functions.ValueConsumer;
import internal.AccountAccessor;
import internal.AccountAccessorProxy;
import internal.AccountResponse;
import internal.Checks;
import jobs.RecreationCallbacks;
import jobs.RecreationHelper;
import prefs.SharedPrefsProvider;
import signin.SignInResponse;
import tasks.CompletionListener;
import tasks.SuccessListener;
import tasks.TaskExecutionException;
import tasks.TaskExecutorHolder;
import tasks.TaskListener;
import tasks.TaskOutcomeListener;
import tasks.TaskResult;
import tasks.TaskSource;
import text.ItemSelectionListener;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.UUID;

public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch of run; argument and holder carry different types per kind, and a
     * mismatch fails with ClassCastException when run.
     */
    public final int kind;
    public final Object argument;
    public final Object holder;

    public TaskRunnable(final int kind, final Object argument, final Object holder, final boolean dummy) {
        this.kind = kind;
        this.argument = argument;
        this.holder = holder;
    }

    /**
     * SearchTextWatcher uses this form with the watcher as holder, kind 0 and the edited text as
     * argument.
     */
    public TaskRunnable(final Object holder, final int kind, final Object argument) {
        this.kind = kind;
        this.holder = holder;
        this.argument = argument;
    }

    private void deliverResult() {
        // Calls the completion target while holding the lock of the listener's handler object, so
        // the callback cannot overlap other code locking that object.
        synchronized (((TaskListener) this.holder).handler) {
            ((CompletionListener) ((TaskListener) this.holder).target).onComplete((Task) this.argument);
        }
    }

    private void deliverFailure() {
        synchronized (((TaskOutcomeListener) this.holder).handler) {
            final TaskListener owner = ((TaskOutcomeListener) this.holder).owner;
            // The exception comes from the task's a() and must be non-null for checkNotNull to
            // pass; it is then set on the owner's result task.
            final Exception exception = ((Task) this.argument).a();
            Checks.checkNotNull(exception);
            ((TaskResult) owner.target).setException(exception);
        }
    }


    @Override
    public void run() {
        switch (this.kind) {
            // Runs 300 ms after the last edit, reading the Editable's text when this runs.
            case 0: {
                ((SearchTextWatcher) this.holder).fragment.showItems(((Editable) this.argument).toString()); //show items
                break;
            }
            case 1: {
                final ImageView star = (ImageView) this.argument;
                // The loop ends once the fragment is detached or the star hidden; while it
                // continues, the animation starts again every 1500 ms. A drawable that is not
                // Animatable also ends it, since no repost happens then.
                if (!((UpdatesFragment) this.holder).isAdded() || star.getVisibility() != View.VISIBLE) {
                    return;
                }
                final Drawable d = star.getDrawable();
                if (d instanceof Animatable) {
                    ((Animatable) d).start();
                    star.postDelayed(this, 1500);
                }
                break;
            }
            case 2: {
                ((RecreationCallbacks) this.argument).currentToken = this.holder;
                return;
            }
            case 3: {
                ((Application) this.argument).unregisterActivityLifecycleCallbacks((RecreationCallbacks) this.holder);
                return;
            }
            case 4: {
                // argument is the receiver given to Method.invoke and holder its first parameter;
                // the form taking a reason string is used when available, the shorter form
                // otherwise.
                final Object o = this.holder;
                final Object o2 = this.argument;
                try {
                    if (RecreationHelper.performStopActivity3 != null) {
                        RecreationHelper.performStopActivity3.invoke(o2, o, false, "AppCompat recreation");
                    } else {
                        RecreationHelper.performStopActivity2.invoke(o2, o, false);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses and other messages are swallowed. Any other throwable,
                    // such as a reflection error, is only logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable th) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                }
                return;
            }
            case 5: {
                final ImageView star = (ImageView) this.argument;
                final InstallerFragment f = (InstallerFragment) this.holder;
                // Continues only while the loading view is visible and this view is still the
                // fragment's animated icon, so replacing the icon ends the old loop. Unlike kind
                // 1, the drawable is stopped then started, restarting it, and the repost happens
                // even when it is not Animatable.
                if (f.loadingView == null || f.loadingView.getVisibility() != View.VISIBLE || (f.animatedIcon != star)) {
                    return;
                }
                final Drawable d = star.getDrawable();
                if (d instanceof Animatable) {
                    ((Animatable) d).stop();
                    ((Animatable) d).start();
                } //animate if needed
                star.postDelayed(this, 1500);
                break;
            }
            case 6: {
                final ImageRequest t = (ImageRequest) this.argument;

                final RequestDispatcher s = (RequestDispatcher) this.holder;
                final ApiClient logger = (ApiClient) s.client;
                // With no connection registered for the key nothing happens; code 0 marks the
                // dispatcher ready and requests the remote service, any other code goes to
                // onConnectionFailed.
                final ApiConnection connection = ((ApiManager) s.manager).connections.get((ApiKey) s.apiKey);
                if (connection != null) {
                    if (t.code == 0) {
                        s.ready = true;
                        // With sign-in needed, the service is requested here only if kind 7 has
                        // already stored an accessor; kind 7 requests it only if ready is set, so
                        // whichever runs second makes the request.
                        if (logger.requiresSignIn()) {
                            if (s.ready) {
                                final AccountAccessor accessor = (AccountAccessor) s.accountAccessor;
                                if (accessor != null) {
                                    logger.getRemoteService(accessor, (Set) s.scopes);
                                }
                            }
                        } else {
                            try {
                                logger.getRemoteService(null, logger.getScopes());
                            } catch (SecurityException securityException) {
                                // A SecurityException disconnects the client and reports failure
                                // with a new result of code 10.
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", securityException);
                                logger.disconnect("Failed to get service from broker.");
                                connection.onConnectionFailed(new ImageRequest(10), null);

                            }
                        }
                    } else {
                        connection.onConnectionFailed(t, null);
                    }
                }
                break;
            }
            case 7: {
                final SignInResponse response = (SignInResponse) this.argument;
                final SignInHandler signInHandler = (SignInHandler) this.holder;
                final ImageRequest connectionResult = response.result;
                // Every path that ends normally disconnects the sign-in client exactly once: the
                // account failure path before returning early, the others at the end.
                if (connectionResult.code == 0) {
                    final AccountResponse accountResponse = response.accountResponse;
                    Checks.checkNotNull(accountResponse);
                    final ImageRequest b = accountResponse.result;
                    if (b.code != 0) {
                        final String value = String.valueOf(b);
                        final Exception exception = new Exception();
                        // 48 is the length of the fixed message prefix, so the builder is sized
                        // for the whole text.
                        Log.wtf("SignInCoordinator", new StringBuilder(48 + value.length()).append("Sign-in succeeded with resolve account failure: ").append(value).toString(), (Throwable) exception);
                        signInHandler.dispatcher.deliver(b);
                        signInHandler.signInClient.disconnect();
                        return;
                    } else {
                        final RequestDispatcher k = signInHandler.dispatcher;
                        final IBinder binder = accountResponse.accountAccessorBinder;
                        AccountAccessor accessor = null;
                        if (binder != null) {
                            // queryLocalInterface returns the object only when the binder lives in
                            // this process; otherwise the binder is wrapped in a proxy.
                            final IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (local instanceof AccountAccessor) {
                                accessor = (AccountAccessor) local;
                            } else {
                                accessor = new AccountAccessorProxy(binder);
                            }
                        }
                        final Set scopes = signInHandler.scopes;
                        // Accessor and scopes are both stored on the dispatcher for kind 6 to use;
                        // if either is missing, a result of code 4 is delivered instead.
                        if (accessor != null && scopes != null) {
                            k.accountAccessor = accessor;
                            k.scopes = scopes;
                            if (k.ready) {
                                ((ApiClient) k.client).getRemoteService(accessor, scopes);
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            k.deliver(new ImageRequest(4));
                        }
                    }
                } else {
                    signInHandler.dispatcher.deliver(connectionResult);
                }
                signInHandler.signInClient.disconnect();
                return;
            }
            case 8: {
                final GuardedThreadFactory factory = (GuardedThreadFactory) this.holder;
                // The policy is set on the running thread before the task, so any network access
                // by the task crashes through penaltyDeath.
                if (factory.preventNetwork) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }
                try {
                    ((Runnable) this.argument).run();
                } catch (Throwable throwable) {
                    // Throwables from the task are caught and logged only when the GlideExecutor
                    // tag is loggable at ERROR, so a failing task does not end the thread.
                    factory.uncaughtStrategy.getClass();
                    if (Log.isLoggable("GlideExecutor", Log.ERROR)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", throwable);
                    }
                }
                return;
            }
            case 9: {
                final androidx.lifecycle.f0_2 callbackHolder = (androidx.lifecycle.f0_2) this.argument;
                final Typeface typeface = (Typeface) this.holder;
                // The typeface is dropped when no listener is set in b.
                if (callbackHolder.b != null) {
                    ((ItemSelectionListener) callbackHolder.b).onTypefaceLoaded(typeface);
                }
                break;
            }
            case 10:
                ((ValueConsumer) this.argument).accept(this.holder);
                return;
            case 11: {
                final TypedHolder a = (TypedHolder) this.argument;
                final TaskResult a2 = ((TaskSource) this.holder).result;
                final Context b2 = (Context) a.getPayload();
                String string = TypedHolder.getPreferences(b2).getString("app_set_id", null);
                final long long1 = TypedHolder.getPreferences(b2).getLong("app_set_id_last_used_time", -1L);
                // the stored ID expires 390 days after it was last used
                final long n = long1 != -1L ? 33696000000L + long1 : -1L;
                // A missing last-used time gives n = -1, so any stored ID counts as expired.
                // Example: an ID last used at T is reused, after updateLastUsedTime, when read 389
                // days later, but replaced by a fresh UUID 391 days later.
                if (string != null && System.currentTimeMillis() <= n) {
                    try {
                        TypedHolder.updateLastUsedTime(b2);
                    } catch (q3.d_2 e) {
                        a2.setException(e);
                        return;
                    }
                } else {
                    // The new ID is written first, then its last-used and creation times; any
                    // failure stops the rest, sets the exception and skips setResult.
                    string = UUID.randomUUID().toString();
                    try {
                        // commit() writes synchronously and returns false on failure. Each failed
                        // write ends the task with a q3.d_2 and sets no result.
                        if (!b2.getSharedPreferences("app_set_id_storage", 0).edit().putString("app_set_id", string).commit()) {
                            final String value2 = String.valueOf(b2.getPackageName());
                            Log.e("AppSet", (value2.length() != 0) ? "Failed to store app set ID generated for App ".concat(value2) : new String("Failed to store app set ID generated for App "));
                            throw new q3.d_2("Failed to store the app set ID.");
                        }
                        TypedHolder.updateLastUsedTime(b2);
                        final SharedPreferences sharedPreferences = b2.getSharedPreferences("app_set_id_storage", 0);
                        final long currentTimeMillis = System.currentTimeMillis();
                        if (!sharedPreferences.edit().putLong("app_set_id_creation_time", currentTimeMillis).commit()) {
                            final String value3 = String.valueOf(b2.getPackageName());
                            Log.e("AppSet", (value3.length() != 0) ? "Failed to store app set ID creation time for App ".concat(value3) : new String("Failed to store app set ID creation time for App "));
                            throw new q3.d_2("Failed to store the app set ID creation time.");
                        }
                    } catch (q3.d_2 e) {
                        a2.setException(e);
                        return;
                    }
                }
                // Reused and new IDs both end here, with a result carrying the ID and 1.
                a2.setResult(new AppSetInfo(string, 1));
                return;
            }
            case 12: {
                final TaskListener task = (TaskListener) this.holder;
                final TaskResult result = (TaskResult) task.target;
                Task then;
                try {
                    // The continuation in the task's handler turns the finished task in argument
                    // into the next task.
                    then = ((SharedPrefsProvider) task.handler).then((Task) this.argument);
                } catch (TaskExecutionException e) {
                    // A TaskExecutionException is unwrapped so the result fails with its
                    // underlying Exception; a non-Exception cause keeps the wrapper.
                    if (e.getCause() instanceof Exception) {
                        result.setException((Exception) e.getCause());
                    } else {
                        result.setException(e);
                    }
                    return;
                } catch (Exception ex) {
                    result.setException(ex);
                    return;
                }
                // A null continuation result fails the task with a NullPointerException instead of
                // leaving it unfinished.
                if (then == null) {
                    result.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                final TaskExecutor executor = TaskExecutorHolder.defaultExecutor;
                // The returned task must be a TaskResult, since its listener queue is used
                // directly.
                final TaskResult thenResult = (TaskResult) then;
                final tasks.ListenerQueue queue = thenResult.listeners;
                // Three listeners, all on the default executor, link the returned task's outcome
                // back to this task.
                queue.c(new TaskListener(executor, task));
                thenResult.notifyListeners();
                queue.c(new TaskOutcomeListener(executor, task, 1));
                thenResult.notifyListeners();
                queue.c(new TaskOutcomeListener(executor, task, 0));
                thenResult.notifyListeners();
                return;
            }
            case 13: {
                this.deliverResult();
                return;
            }
            case 14: {
                this.deliverFailure();
                break;
            }
            // Passes the task's b() value to the success target under the same lock used by kinds
            // 13 and 14.
            default: {
                synchronized (((TaskListener) this.holder).handler) {
                    ((SuccessListener) ((TaskListener) this.holder).target).onSuccess(((Task) this.argument).b());
                }
                break;
            }
        }
    }
}
