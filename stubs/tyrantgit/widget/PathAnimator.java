/* Stand-in for the HeartLayout library (tyrant:heartlayout, not served by any registry): floats a view up and fades it out. */
package tyrantgit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Adds the child at the parent's bottom centre, raises it by 80% of the parent's height (600 px
 * before layout) with a random sideways drift while fading it out over three seconds, then removes
 * it.
 */
public class PathAnimator extends AbstractPathAnimator {
    private static final long DURATION = 3000;
    private final Random random = new Random();

    @Override
    public void start(final View child, final ViewGroup parent) {
        if (child.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        parent.addView(child);
        final float rise = parent.getHeight() > 0 ? parent.getHeight() * 0.8f : 600f;
        child.animate()
                .translationY(-rise)
                .translationX((random.nextFloat() - 0.5f) * 120f)
                .alpha(0f)
                .setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        parent.post(new Runnable() {
                            @Override
                            public void run() {
                                parent.removeView(child);
                            }
                        });
                    }
                })
                .start();
    }
}
