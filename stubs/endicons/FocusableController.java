// Smallest declaration of a library internal (Material DropdownMenuEndIconDelegate) that the merged
// library code in app.listeners.ActionClickListener (action 13) compiles against; the app's own
// jobs never run that branch.
package endicons;

public class FocusableController {
    public void onIconClick() {
    }
}
