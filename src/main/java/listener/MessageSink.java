/*
 * Callback that receives one string message per accept call.
 */
package listener;

public interface MessageSink {
    void accept(String message);
}
