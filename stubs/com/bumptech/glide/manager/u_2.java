// Smallest declaration of a library internal (Glide's connectivity monitor) that the merged
// library code in app.installer.ui.ActionReceiver (kind 2) compiles against; the app's own jobs
// never run that branch.
package com.bumptech.glide.manager;

import java.util.concurrent.Executor;

public class u_2 {
    public static final Executor g = Runnable::run;
}
