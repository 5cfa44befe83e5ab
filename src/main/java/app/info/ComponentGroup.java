/*
 * A titled list of component rows plus an order value; the copy and export actions read title and
 * items.
 */
package app.info;

import java.util.ArrayList;

public final class ComponentGroup {
    public final ArrayList<FieldEntry> items;
    public final int order;
    public final String title;

    public ComponentGroup(String title, ArrayList<FieldEntry> items, int order) {
        this.title = title;
        this.items = items;
        this.order = order;
    }
}
