package app.backup;

import java.util.ArrayList;
import java.util.HashMap;

import filetree.ConfigKind;
import filetree.Folder;

/**
 * The parse state of one package that the install sheet's postprocessors adjust: the notices,
 * and the parts' folders, by kind and in display order.
 */
public final class BackgroundTask {
    public final ArrayList notices;
    public final HashMap<ConfigKind, Folder> categoriesByKind;
    public final ArrayList<Folder> categories;

    public BackgroundTask(ArrayList notices, HashMap<ConfigKind, Folder> categoriesByKind, ArrayList<Folder> categories) {
        this.notices = notices;
        this.categoriesByKind = categoriesByKind;
        this.categories = categories;
    }
}
