// Smallest declaration of a library internal (a Glide connectivity runnable) that the merged
// library code in app.installer.ui.ActionReceiver (kind 2) compiles against; the app's own jobs
// never run that branch.
package com.bumptech.glide.manager;

public class t_2 implements Runnable {
    public t_2(u_2 monitor, int kind) {
    }

    @Override
    public void run() {
    }
}
