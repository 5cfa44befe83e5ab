/*
 * Runs shell commands on the device over a paired Wireless ADB connection obtained from
 * WirelessAdbManager. Every command runs while holding idleDisconnectLock, so commands are
 * serialized with each other and with the idle-disconnect task. Each call cancels any pending idle
 * disconnect, opens a "shell,v2,raw:" stream, and pumps output and stdin on the IO pool. It then
 * waits with a timeout and, on success, schedules a disconnect after 20 idle seconds. Any failure
 * refreshes the paired state at once and returns a result with exit code -1 and the error in
 * stderr. One shared instance is obtained through getInstance.
 */
package app.wireless

import android.content.Context
import android.os.Build
import android.util.Log
import adb.security.WirelessAdbManager
import io.appmetrica.analytics.impl.cp
import java.io.InputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Executes ADB shell commands through Wireless ADB.
 */
class WirelessAdbShell(@JvmField val context: Context) : CommandRunner {

    @JvmField
    val idleDisconnectLock = Any()
    private val ioExecutor = Executors.newCachedThreadPool(androidx.emoji2.text.NamedThreadFactory("WirelessAdb IO", 1))
    private val scheduler = Executors.newSingleThreadScheduledExecutor(
        androidx.emoji2.text.NamedThreadFactory("WirelessAdb idle disconnect", 1)
    )
    @JvmField
    var idleDisconnectTask: ScheduledFuture<*>? = null

    override fun isAvailable(): Boolean {
        // Wireless debugging exists only from Android 11 (API level R), so older devices are never
        // available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        if (!WirelessAdbManager.isPaired(context)) return false
        // Being paired is not enough: a real echo round trip must succeed.
        val result = executeShell(
            ShellCommand("echo", "tapk-wireless-adb"),
            null
        )
        return result.isSuccess
    }

    override fun execute(command: ShellCommand): ShellCommandResult = executeShell(command, null)

    override fun executeWithStream(command: ShellCommand, stream: InputStream?): ShellCommandResult =
        executeShell(command, stream)

    fun executeShell(command: ShellCommand, stream: InputStream?): ShellCommandResult {
        return synchronized(idleDisconnectLock) {
            // This stops a pending idle disconnect from tearing down the connection that this
            // command is about to reuse.
            cancelIdleDisconnectLocked()
            var process: app.tls.AppDetailsAdapter? = null
            var outputFuture: Future<*>? = null
            var inputFuture: Future<*>? = null
            try {
                val manager = WirelessAdbManager.getInstance(context)
                if (!manager.checkConnection()) {
                    return notPairedResult(command)
                }
                process = manager.open("shell,v2,raw:" + ShellCommandEncoder.encode(command))
                val processOutput = process.output()
                val input = app.adbstream.StreamInput(process)
                outputFuture = ioExecutor.submit(cp(2, processOutput))
                // Output and stdin are pumped at the same time on separate pool threads, so a
                // command waiting for input cannot block the reading of its output.
                inputFuture = ioExecutor.submit(StdinWriter(input, stream))
                // Timeout in seconds; commands fed from a stream get longer.
                val completion = ConnectionFuture.await(
                    outputFuture,
                    inputFuture,
                    if (stream == null) 120L else 900L
                )
                // A negative exit code means the stream ended without reporting an exit status.
                // The connection is then treated as broken and refreshed, and a notice is appended
                // to stderr.
                if (completion.exitCode < 0) {
                    disconnect()
                    return ShellCommandResult(
                        command,
                        -1,
                        completion.stdout,
                        ensureExitStatus(completion.stderr)
                    )
                }
                // The connection is kept open only after a success, so that commands issued soon
                // afterwards reuse it.
                scheduleIdleDisconnectLocked()
                return ShellCommandResult(command, completion.exitCode, completion.stdout, completion.stderr)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag so that callers further up still see the
                // interruption.
                Thread.currentThread().interrupt()
                disconnect()
                return errorResult(command, "Wireless ADB command was interrupted", e)
            } catch (e: ExecutionException) {
                disconnect()
                // The exception thrown by the pump task is unwrapped, so the reported class name
                // is that of the real stream failure.
                return errorResult(command, "Wireless ADB stream failed", e.cause ?: e)
            } catch (e: TimeoutException) {
                disconnect()
                return errorResult(command, "Wireless ADB command timed out", e)
            } catch (e: Exception) {
                disconnect()
                return errorResult(command, "Wireless ADB is unavailable", e)
            } finally {
                // After a timeout or other failure, the pump tasks that are still running are
                // cancelled with interruption so that they do not leak.
                if (outputFuture?.isDone == false) outputFuture.cancel(true)
                if (inputFuture?.isDone == false) inputFuture.cancel(true)
                try {
                    // The stream is closed on every path, and errors from closing are ignored so
                    // that they cannot replace the result already returned.
                    process?.close()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Disconnecting here only means asking the manager to refresh its paired state. Any failure is
     * ignored because the method is called from error paths.
     */
    fun disconnect() {
        try {
            WirelessAdbManager.getInstance(context).refreshPairedState()
        } catch (ignored: Exception) {
        }
    }

    /**
     * The Locked suffix means the caller must already hold idleDisconnectLock.
     */
    fun scheduleIdleDisconnectLocked() {
        // cancel(false) does not interrupt a disconnect that is already running.
        idleDisconnectTask?.cancel(false)
        idleDisconnectTask = null
        idleDisconnectTask = scheduler.schedule(
            Runnable {
                // The timer takes the same lock, so it can never disconnect while a command is
                // running.
                synchronized(idleDisconnectLock) {
                    disconnect()
                }
            },
            20,
            TimeUnit.SECONDS
        )
    }

    private fun cancelIdleDisconnectLocked() {
        idleDisconnectTask?.cancel(false)
        idleDisconnectTask = null
    }

    companion object {
        @Volatile
        private var instance: WirelessAdbShell? = null

        @JvmStatic
        fun getInstance(context: Context): WirelessAdbShell =
            instance ?: synchronized(WirelessAdbShell::class.java) {
                // Double-checked locking together with the volatile field creates at most one
                // instance. Holding the application context keeps a short-lived context from being
                // retained.
                instance ?: WirelessAdbShell(context.applicationContext).also { instance = it }
            }

        /** Appends the missing-exit-status notice to the error output. */
        fun ensureExitStatus(errorText: String) =
            if (errorText.isEmpty()) "Wireless ADB command ended without an exit status"
            else "$errorText\nWireless ADB command ended without an exit status"

        fun notPairedResult(command: ShellCommand) = ShellCommandResult(
            command,
            -1,
            "",
            "Wireless ADB is not paired or Wireless debugging is disabled"
        )

        fun errorResult(
            command: ShellCommand,
            message: String,
            error: Throwable
        ): ShellCommandResult {
            // Only the exception's class name is exposed, for example "Wireless ADB command timed
            // out (TimeoutException)", and never its message.
            val details = error.javaClass.simpleName
            Log.w("WirelessAdbShell", "$message ($details)")
            return ShellCommandResult(command, -1, "", "$message ($details)")
        }
    }
}
