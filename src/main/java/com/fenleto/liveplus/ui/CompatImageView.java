package com.fenleto.liveplus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.golive.android.R;

public class CompatImageView extends AppCompatImageView {
	
	public int tintColor;
	
	public CompatImageView(Context context) {
		super(context);
		tintColor = 0;
		applyTintAttributes(null);
	}
	

    public CompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tintColor = 0;
        applyTintAttributes(attrs);
    }
    
    public CompatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tintColor = 0;
        applyTintAttributes(attrs);
    }
    
	public final void applyTintAttributes(AttributeSet attrs) {
		if(attrs != null) {
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CompatImageView);
			if(array != null) {
				tintColor = array.getColor(0, 0);
				array.recycle();
			}
		}
		
		// Zero stands for no tint, so fully transparent black can never be applied. Any other
		// color is blended over the drawable by setColorFilter in SRC_ATOP mode.
		if(tintColor != 0) {
			setColorFilter(tintColor);
		}
	}

}
