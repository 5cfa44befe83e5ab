/*
 * Handles the outcome of a grant flow started by InstallSession. The activity result just resumes
 * the session through proceed. When the observed value is true, the code looks for a host (the
 * parent fragment, or the activity when there is none), calls the grant callback if that host is a
 * GrantListener, and dismisses the session. A false value does nothing, so the dialog stays open.
 */
package app.ui.dialogs;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import java.text.DecimalFormat;

import app.jalnorix.AndroidUtils;
import app.settings.BackupFragment;

public final class GrantResultHandler implements ActivityResultCallback<Boolean>, Observer<Boolean> {
    public final InstallSession fragment;

    public GrantResultHandler(InstallSession fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
        this.fragment.proceed();
    }

    @Override
    public final void onChanged(Boolean granted) {
        // A null value would fail here when it is unboxed.
        if (granted) {
            InstallSession fragment = this.fragment;
            Object parentFragment = fragment.getParentFragment();
            if (parentFragment == null) {
                parentFragment = fragment.getActivity();
            }
            // When the host does not implement GrantListener, no callback runs, but the session is
            // still dismissed below.
            GrantListener listener = GrantListener.class.isInstance(parentFragment) ? GrantListener.class.cast(parentFragment) : null;
            if (listener != null) {
                fragment.getTag();
                ((BackupFragment) listener).parent.grantCallback.onGranted();
            }
            fragment.dismiss();
        }
    }
}
