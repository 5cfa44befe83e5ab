package androidx.emoji2.text;

import java.util.concurrent.ThreadFactory;

/** Thread factory by kind; kind 1 makes daemon threads under one name, so they never hold the process. */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final int kind;

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(kind == 1);
        return thread;
    }
}
