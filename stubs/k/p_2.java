/*
 * Stand-in: the smallest declaration of appcompat's menu item implementation that library branches
 * of app.listeners.ViewClickListener2 use.
 */
package k;

import android.view.MenuItem;

public abstract class p_2 implements MenuItem {
}
