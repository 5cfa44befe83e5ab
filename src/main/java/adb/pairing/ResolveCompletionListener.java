/*
 * Turns a finished Task into a call report for a RequestManager. onComplete looks up the worker
 * registered under the key and stops early when the manager or global config is disabled, no
 * worker exists, or its client is not a BaseClient. It then decides whether timing is included and
 * which retry values to report, consulting findRetryConfig when the client has state but is not
 * ready. Next it maps the task outcome to a status code and error code, and posts a CallRecord
 * wrapped in a ReportMessage as message 18 on the manager's handler.
 */
package adb.pairing;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import api.ApiClient;
import api.StatusException;

import clients.BaseClient;
import clients.CallRecord;
import clients.ClientState;
import clients.ConfigProvider;
import clients.RequestConfig;
import clients.RetryConfig;

import errors.ErrorResult;

import requests.ReportMessage;
import requests.RequestKey;
import requests.RequestManager;
import requests.RequestWorker;

import results.BackupResult;

import tasks.CompletionListener;
import tasks.TaskImpl;

public final class ResolveCompletionListener
    implements CompletionListener {

    /**
     * Typed Object so both constructors can fill it; onComplete casts it back to RequestManager,
     * so only the first constructor suits that path.
     */
    public final Object manager;
    /**
     * Serves as the record's first field and is also passed to findRetryConfig as the status code
     * to match.
     */
    public final int requestId;
    /**
     * A positive value allows timing to be reported and becomes the record's timestamp.
     */
    public final long timeoutMs;
    public final Object key;
    /**
     * An elapsedRealtime reading; the reported response time is measured from it.
     */
    public final long startElapsed;

    public ResolveCompletionListener(RequestManager manager,
        int requestId,
        RequestKey key,
        long timeoutMs,
        long startElapsed) {

        this.manager = manager;
        this.requestId = requestId;
        this.key = key;
        this.timeoutMs = timeoutMs;
        this.startElapsed = startElapsed;
    }

    // Returns the client's retry configuration if it applies to the given code
    public static RetryConfig findRetryConfig(
        RequestWorker worker,
        BaseClient connectionWorker,
        int statusCode) {

        // A client without state has no retry settings, so nothing applies.
        ClientState request = connectionWorker.clientState;

        if (request == null) return null;

        RetryConfig retryConfig = request.retryConfig;

        if (retryConfig == null || !retryConfig.enabled)
            return null;

        int[] retryCodes = retryConfig.retryCodes;

        // When a retry list exists it decides alone: an unlisted code gives null, and stopCodes is
        // never consulted.
        if (retryCodes != null) {
            for (int code : retryCodes)
                if (code == statusCode) {
                    // Call cap check: with maxCalls 3, a callCount of 3 gives null and a callCount
                    // of 2 gives the config.
                    if (worker.callCount >= retryConfig.maxCalls)
                        return null;

                    return retryConfig;
                }

            return null;
        }

        // Without a retry list, every code qualifies except those in stopCodes, subject to the
        // same call cap.
        int[] stopCodes = retryConfig.stopCodes;

        if (stopCodes != null)
            for (int code : stopCodes)
                if (code == statusCode)
                    return null;

        if (worker.callCount >= retryConfig.maxCalls)
            return null;

        return retryConfig;
    }

    @Override
    public void onComplete(Task result) {
        RequestManager manager = (RequestManager) this.manager;

        // Each early return in this method sends no report at all.
        if (!manager.isEnabled())
            return;

        ConfigProvider instance = ConfigProvider.getInstance();
        RequestConfig requestConfig = (RequestConfig) instance.config;

        // A missing global config means defaults apply; only a config that is present and disabled
        // stops the report.
        if (requestConfig != null
            && !requestConfig.enabled)
            return;

        RequestManager requestManager = (RequestManager) this.manager;
        RequestKey taskKey = (RequestKey) this.key;
        RequestWorker task =
            (RequestWorker) requestManager.workers.get(taskKey);

        if (task == null) return;

        ApiClient connectionWorker = task.client;

        if (!(connectionWorker instanceof BaseClient))
            return;

        BaseClient info = (BaseClient) connectionWorker;
        // Defaults when no global config exists: timing only if timeoutMs is positive, 0 total
        // retries, 5000 backoff, and 100 as the fourth ReportMessage value.
        boolean retryable = timeoutMs > 0;
        int priority = info.priority;
        int totalRetries = 0;
        int backoffMs = 5000;
        int exponentialBackoff = 100;

        if (requestConfig != null) {
            retryable &= requestConfig.timingEnabled;
            totalRetries = requestConfig.totalRetries;
            backoffMs = requestConfig.backoffMs;
            // The config's maxCalls fills the fourth ReportMessage argument.
            exponentialBackoff = requestConfig.maxCalls;

            ClientState requestConfigWorker = info.clientState;

            // A client with state that is not ready must have an applicable retry config;
            // otherwise the whole report is dropped.
            if (requestConfigWorker != null
                && !info.isReady()) {

                RetryConfig retryConfig = findRetryConfig(
                    task,
                    info,
                    requestId
                );
                if (retryConfig == null)
                    return;

                // The client's timing flag replaces the global one rather than combining with it,
                // but a positive timeoutMs is still required.
                retryable = retryConfig.timingEnabled;
                retryable &= timeoutMs > 0;
                exponentialBackoff = retryConfig.maxCalls;
            }
        }

        RequestManager dispatcher = (RequestManager) this.manager;
        boolean succeeded = result.c();
        int successCode = 0;
        int exitCode;

        // Outcome mapping, as status and error code: success gives 0 and 0, cancellation gives 100
        // and -1, a StatusException gives the status's a field and its error code (or -1), and any
        // other failure gives 101 and -1.
        if (succeeded) {
            exitCode = 0;
        } else {
            // Assumes the task is a TaskImpl; a different Task type fails with ClassCastException
            // here.
            boolean canceled = ((TaskImpl) result).canceled;

            if (canceled) {
                successCode = 100;
                exitCode = -1;
            } else {
                Exception exception = result.a();

                if (exception instanceof StatusException) {
                    StatusException e = (StatusException) exception;
                    Status status = e.status;
                    successCode = status.a;
                    ErrorResult errorResult = status.d;

                    if (errorResult != null) {
                        exitCode = errorResult.errorCode;
                    } else {
                        exitCode = -1;
                    }

                } else {
                    successCode = 101;
                    exitCode = -1;
                }
            }
        }

        long timestamp = 0;
        long currentTime = 0;
        int responseTimeMs = -1;

        // When timing is off, the record gets 0, 0 and -1 for these three values.
        if (retryable) {
            timestamp = timeoutMs;
            currentTime = System.currentTimeMillis();
            // Example: started at elapsed 1000 and now at 1250 gives 250; the difference is cast
            // to int.
            responseTimeMs = (int) (SystemClock.elapsedRealtime() - startElapsed);
        }

        CallRecord connectionInfo = new CallRecord(
            requestId,
            successCode,
            exitCode,
            timestamp,
            currentTime,
            null,
            null,
            priority,
            responseTimeMs
        );

        ReportMessage pingOperationResponder =
            new ReportMessage(
                connectionInfo,
                totalRetries,
                backoffMs,
                exponentialBackoff
        );

        // The report is handled on the handler's thread, so the manager processes it away from
        // this callback.
        Handler handler = dispatcher.handler;
        Message handlerMessage = handler.obtainMessage(
            18,
            pingOperationResponder
        );

        handler.sendMessage(handlerMessage);
    }

    /**
     * Stores a String and a BackupResult in the shared Object fields; onComplete's casts need the
     * other constructor's types.
     */
    public ResolveCompletionListener(
        String manager,
        int requestId,
        long timeoutMs,
        long startElapsed,
        BackupResult key) {

        this.manager = manager;
        this.requestId = requestId;
        this.timeoutMs = timeoutMs;
        this.startElapsed = startElapsed;
        this.key = key;
    }
}
