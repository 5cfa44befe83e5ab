/*
 * Touch handler for one recent-file row that tells a tap apart from a horizontal swipe. A tap
 * opens the file. Dragging sideways past the threshold moves and fades the row, and releasing
 * beyond 35% of its width stores the path as hidden in preferences and animates the row off
 * screen. startX, startY and swiping carry the gesture state from the down event to the release.
 */
package app.settings;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;

import app.jalnorix.ApkFileEntry;

public final class SwipeDismissListener implements View.OnTouchListener {
    public float startX;
    public float startY;
    public boolean swiping;
    public final InstallerFragment fragment;
    public final int threshold;
    public final ApkFileEntry item;

    public SwipeDismissListener(InstallerFragment fragment, int threshold, ApkFileEntry item) {
        this.fragment = fragment;
        this.threshold = threshold;
        this.item = item;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        InstallerFragment fragment = this.fragment;
        // 0 is ACTION_DOWN. Returning true claims the gesture so that later move and up events
        // arrive, and any running animation is cancelled first.
        if (action == 0) {
            this.startX = event.getRawX();
            this.startY = event.getRawY();
            this.swiping = false;
            view.animate().cancel();
            return true;
        }

        if (action == 2) {
            float dx = event.getRawX() - this.startX;
            float dy = event.getRawY() - this.startY;
            // A swipe starts only when horizontal travel exceeds the threshold and also exceeds
            // vertical travel, so vertical scrolling is not taken over. From then on the parent
            // may not intercept.
            if (!this.swiping && Math.abs(dx) > this.threshold && Math.abs(dx) > Math.abs(dy)) {
                this.swiping = true;
                if (view.getParent() != null) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            if (this.swiping) {
                view.setTranslationX(dx);
                // Alpha falls with distance but never below 0.35. On a 400 px row, dx 200 gives
                // 0.5, and dx 300 would give 0.25, which is clamped to 0.35. Math.max(1.0F, ...)
                // avoids dividing by a zero width.
                view.setAlpha(Math.max(0.35F, 1.0F - Math.abs(dx) / Math.max(1.0F, view.getWidth())));
                return true;
            }
            return true;
        }

        // Only up (1) and cancel (3) reach the release logic; other actions are not consumed.
        if (action != 1 && action != 3) {
            return false;
        }

        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }

        float dx = event.getRawX() - this.startX;
        ApkFileEntry item = this.item;
        // Below 35% of the width the row springs back; on a 400 px row, dx must exceed 140 to
        // dismiss it.
        if (!this.swiping || Math.abs(dx) <= view.getWidth() * 0.35F) {
            view.animate().translationX(0.0F).alpha(1.0F).setDuration(160L).start();
            // Only a real up with no swipe counts as a tap; a cancel never opens the file.
            if (!this.swiping && event.getActionMasked() == 1 && fragment.canPickFiles()) {
                fragment.openUri(Uri.fromFile(item.file), null);
            }

            return true;
        }

        // Swiped far enough: hide the entry from the recent list
        fragment.hiddenRecentPaths.add(item.file.getAbsolutePath());
        // A copy of hiddenRecentPaths is stored, so the saved set is separate from the live one.
        fragment.sharedPrefs.edit().putStringSet("hidden_recent_apk_paths", new HashSet<>(fragment.hiddenRecentPaths)).apply();
        float direction = dx >= 0.0F ? 1.0F : -1.0F;
        // The target is at least the screen width, so the row fully leaves the display in the
        // swipe direction before the end action runs.
        float targetX = direction * Math.max(view.getWidth(), fragment.getResources().getDisplayMetrics().widthPixels);
        view.animate().translationX(targetX).alpha(0.0F).setDuration(180L)
                .withEndAction(new androidx.emoji2.text.n_2(fragment, view, item, 9)).start();
        return true;
    }
}
