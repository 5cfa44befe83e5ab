package app.backup;

import android.graphics.Typeface;

import androidx.fragment.app.Fragment;

import java.io.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import emoji.EmojiMetadata;
import filetree.ConfigKind;
import filetree.Folder;

/**
 * The parse state of one package that the install sheet's postprocessors adjust: the notices,
 * and the parts' folders, by kind and in display order. The second constructor makes the update
 * tab's request instead: the packages to post and the executor that UpdateRunnable runs on.
 */
public final class BackgroundTask {
    public final ArrayList notices;
    public final HashMap<ConfigKind, Folder> categoriesByKind;
    public final ArrayList<Folder> categories;

    public BackgroundTask(ArrayList notices, HashMap<ConfigKind, Folder> categoriesByKind, ArrayList<Folder> categories) {
        this.notices = notices;
        this.categoriesByKind = categoriesByKind;
        this.categories = categories;
        this.fragment = null;
        this.packages = null;
        this.executor = null;
    }

    public final Fragment fragment;
    public final JSONObject packages;
    public final Executor executor;

    /** The emoji metadata role of the merged library code: a typeface and its emoji list. */
    public Typeface typeface;
    public EmojiMetadata emojiMetadata;

    public BackgroundTask(Typeface typeface, EmojiMetadata emojiMetadata) {
        this((ArrayList) null, null, null);
        this.typeface = typeface;
        this.emojiMetadata = emojiMetadata;
    }

    /**
     * The backup index role: the icon folder, the icon files known to be in use and the DAO that
     * the icon clean-up asks about the others.
     */
    public File iconDirectory;
    public Object knownFiles;
    public Object dao;

    public File iconDir() {
        return iconDirectory;
    }

    public BackgroundTask(Fragment fragment, JSONObject packages) {
        this.notices = null;
        this.categoriesByKind = null;
        this.categories = null;
        this.fragment = fragment;
        this.packages = packages;
        this.executor = Executors.newSingleThreadExecutor();
    }
}
