package in.dortarix.godel.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the browser's fragments: keeps the activity it was attached to, which stays usable for
 * results (such as a broadcast) that arrive after the fragment has left.
 */
public class GodelFragment extends Fragment {

    private Activity attachedActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }
}
