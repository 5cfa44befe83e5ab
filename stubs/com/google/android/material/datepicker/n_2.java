// Smallest declaration of a library internal (a Material date-picker click target) that the merged
// library code in app.listeners.ActionClickListener (action 6) compiles against; no public
// counterpart exists and the app's own jobs never run that branch.
package com.google.android.material.datepicker;

public class n_2 {
    public void k() {
    }
}
