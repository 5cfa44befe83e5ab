/*
 * Stand-in: the smallest declaration of an appcompat action-mode internal whose a() a library
 * branch of app.listeners.ViewClickListener2 calls.
 */
package j;

public interface a_2 {
    void a();
}
