package app.installer.ui;

import java.util.HashMap;

/** Installer package name to the name of its store. */
public final class StoreNameMap extends HashMap<String, String> {
}
