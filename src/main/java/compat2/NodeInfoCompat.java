package compat2;

import android.view.accessibility.AccessibilityNodeInfo;

import j$.time.Duration;
import j$.time.TimeConversions;

public final class NodeInfoCompat {

    public static void setMinDurationBetweenContentChanges(AccessibilityNodeInfo node, Duration duration) {
        // Converts the desugared j$ Duration into the platform java.time.Duration.
        node.setMinDurationBetweenContentChanges(TimeConversions.convert(duration));
    }
}
