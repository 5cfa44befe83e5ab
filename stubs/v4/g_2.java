/*
 * Stand-in: the smallest declaration of Material's navigation menu holder (its menu builder) that a
 * library branch of app.listeners.ViewClickListener2 reaches.
 */
package v4;

import k.p_2;

public class g_2 {
    public Builder a;

    public static class Builder {
        public boolean q(p_2 item, k_2 presenter, int flags) {
            return false;
        }
    }
}
