/*
 * Forwards the node and duration unchanged to
 * AccessibilityNodeInfo.setMinDurationBetweenContentChanges, so callers reach that platform call
 * through one static method.
 */
package compat2;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public final class NodeInfoCompat {

    public static void setMinDurationBetweenContentChanges(AccessibilityNodeInfo node, Duration duration) {
        node.setMinDurationBetweenContentChanges(duration);
    }
}
