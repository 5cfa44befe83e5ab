package callbacks;

/** A callback whose listener hears of each change, by position. */
public final class StateCallback {
    public interface Listener {
        void notifyChanged(int index, Object data);
    }

    public final Listener listener;

    public StateCallback(Listener listener) {
        this.listener = listener;
    }
}
