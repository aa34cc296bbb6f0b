/* Stand-in for the HeartLayout library (tyrant:heartlayout, not served by any registry): a layout that floats hearts up. */
package tyrantgit.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class HeartLayout extends RelativeLayout {
    private final AbstractPathAnimator animator = new PathAnimator();

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbstractPathAnimator getAnimator() {
        return animator;
    }

    /** Floats one heart (a plain dot in the given colour) up through this layout. */
    public void addHeart(int color) {
        final int size = (int) (28 * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        View heart = new View(getContext());
        heart.setBackground(dot);
        heart.setLayoutParams(new LayoutParams(size, size));
        animator.start(heart, this);
    }
}
