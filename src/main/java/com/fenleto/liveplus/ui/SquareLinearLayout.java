package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
	
public boolean portrait = true;
	
	public SquareLinearLayout(Context context) {
		super(context);
	}
	

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * No relayout is requested here, so the new value takes effect on the next measure pass.
     */
    public void setPortrait(boolean isPortrait) {
    	portrait = isPortrait;
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The chosen spec is passed for both dimensions.
    	if(portrait) {
    		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    	}
    	else {
    		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    	}
    }

}
