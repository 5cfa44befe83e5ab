/*
 * Base fragment that inflates the layout named by getLayoutResId without attaching it to the
 * container, and offers findView for lookups that only work while that view exists.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseLayoutFragment extends Fragment {

    public abstract int getLayoutResId();

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        return view;
    }

    public final View findView(int viewId) {
        View view = requireView();
        return view.findViewById(viewId);
    }
}
