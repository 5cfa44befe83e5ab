package app.wireless;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** What a shell-v2 command left: exit code (-1 when none came) and both outputs. */
public final class ConnectionFuture {
    public final int exitCode;
    public final String stdout;
    public final String stderr;

    public ConnectionFuture(int exitCode, String stdout, String stderr) {
        this.exitCode = exitCode;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    /** Waits for the stdin writer, then for the output reader's result, within seconds in all. */
    public static ConnectionFuture await(Future<?> output, Future<?> input, long seconds)
            throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        input.get(seconds, TimeUnit.SECONDS);
        return (ConnectionFuture) output.get(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
    }
}
