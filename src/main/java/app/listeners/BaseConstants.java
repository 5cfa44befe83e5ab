package app.listeners;

public abstract class BaseConstants extends ReportActivity {
    /**
     * Always 0; it is set once in the static initializer.
     */
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }
}
