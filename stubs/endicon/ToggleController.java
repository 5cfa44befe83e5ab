// Smallest declaration of a library internal (Material PasswordToggleEndIconDelegate) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package endicon;

public class ToggleController {
    public void animateIcon(boolean animate) {
    }
}
