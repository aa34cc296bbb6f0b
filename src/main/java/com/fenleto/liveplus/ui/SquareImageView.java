package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
	
	public SquareImageView(Context context) {
		super(context);
	}
	

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed as the height spec too, so with an exact width of 200 px both
		// sides measure 200 px.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
