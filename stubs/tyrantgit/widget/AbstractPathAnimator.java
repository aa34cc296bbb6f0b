/* Stand-in for the HeartLayout library (tyrant:heartlayout, not served by any registry): moves a view up through its parent. */
package tyrantgit.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractPathAnimator {
    /** Adds the child to the parent, animates it and removes it again. */
    public abstract void start(View child, ViewGroup parent);
}
