// Stand-in for the JazzyViewPager library (no registry serves it): a ViewPager whose page change
// animation is chosen by setTransitionEffect; ZoomIn and ZoomOut scale pages, other effects slide.
package com.hisham.jazzyviewpagerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
        RotateUp, RotateDown, Accordion
    }

    private TransitionEffect effect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionEffect getTransitionEffect() {
        return effect;
    }

    public void setTransitionEffect(final TransitionEffect effect) {
        this.effect = effect;
        // Only the two zoom effects get a transformer here, while the real library animates every
        // listed effect.
        if (effect != TransitionEffect.ZoomIn && effect != TransitionEffect.ZoomOut) {
            setPageTransformer(false, null);
            return;
        }
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                float scale = effect == TransitionEffect.ZoomIn ? 1f - 0.5f * offset : 1f + 0.5f * offset;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(1f - 0.5f * offset);
            }
        });
    }
}
