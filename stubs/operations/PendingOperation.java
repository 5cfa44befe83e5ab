// Smallest declaration of a library internal (an androidx fragment-transition operation) that the
// merged library code in app.installer.UiActionHandler (its cancel callback) compiles against; the
// app's own jobs never run that branch.
package operations;

public class PendingOperation {
    public void cancel() {
    }
}
