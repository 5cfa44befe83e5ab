/*
 * Routes image request results from the RequestListener callback. enqueue posts a kind-6
 * TaskRunnable carrying the result to the handler of the RequestManager held in owner. deliver
 * looks up the RequestWorker registered under key in that manager's workers map and passes the
 * result to it. owner must be a RequestManager and key a RequestKey, or the casts throw.
 */
package app.info;

import callbacks.RequestListener;
import app.common.ImageRequest;
import app.listeners.TaskRunnable;
import requests.RequestKey;
import requests.RequestManager;
import requests.RequestWorker;

public final class RequestDispatcher implements RequestListener {
    public Object callback;
    public Object key;
    public Object owner;
    public boolean finished;
    public Object request;
    public Object target;
    /** The Play services connection role that TaskRunnable kinds 6 and 7 read. */
    public Object client;
    public Object manager;
    public Object apiKey;
    public boolean ready;
    public Object accountAccessor;
    public Object scopes;

    @Override
    public void enqueue(ImageRequest result) {
        ((RequestManager) this.owner).handler.post(new TaskRunnable(this, 6, result));
    }

    public void deliver(ImageRequest result) {
        // If no worker is registered under the key, the result is dropped without any error.
        RequestWorker worker = (RequestWorker) ((RequestManager) this.owner).workers.get((RequestKey) this.key);
        if (worker != null) {
            worker.onResult(result);
        }

    }
}
