package onboarding;

import androidx.fragment.app.Fragment;

/**
 * A page whose continue button counts down before it may be pressed (UiActionHandler kind 6
 * shows the count).
 */
public class ContinueCountdownFragment extends Fragment {
}
