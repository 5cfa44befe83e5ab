/*
 * Orders UpdateItem objects alphabetically, ignoring case: kind 0 compares package names and any
 * other kind compares app labels. A null name counts as the empty string, so such items sort
 * before every non-empty name.
 */
package app.listeners;

import java.util.Comparator;

import app.updates.UpdateItem;

public final class NameComparator implements Comparator
{
    public final UpdatesFragment fragment;
    public final int kind;

    public NameComparator(UpdatesFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        String s;
        String s1;

        switch (this.kind) {
        case 0:
            UpdateItem u = (UpdateItem) obj;
            UpdateItem u1 = (UpdateItem) obj1;

            this.fragment.getClass();
            s = u.packageName;

            if (s == null) {
                s = "";
            }

            s1 = u1.packageName;

            if (s1 == null) {
                s1 = "";
            }

            // For example, "com.b" against "COM.a" gives a positive result, so "COM.a" sorts first
            // despite its upper-case letters.
            return s.compareToIgnoreCase(s1);
        default:
            UpdateItem u2 = (UpdateItem) obj;
            UpdateItem u3 = (UpdateItem) obj1;

            this.fragment.getClass();
            s = u2.appLabel;

            if (s == null) {
                s = "";
            }

            s1 = u3.appLabel;

            if (s1 == null) {
                s1 = "";
            }

            return s.compareToIgnoreCase(s1);
        }
    }
}
