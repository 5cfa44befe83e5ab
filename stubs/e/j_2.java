/*
 * Stand-in: the smallest declaration of appcompat's AlertController internals (its three buttons
 * and their messages) that a library branch of app.listeners.ViewClickListener2 reaches.
 */
package e;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class j_2 {
    public Object b;
    public View i, l, o;
    public Message k, n, q;
    public Handler G;
}
