package com.fenleto.liveplus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.golive.android.R;

import java.util.HashMap;
import java.util.Map;

public class CompatToggleButton extends ToggleButton {

	public static final String TAG = CompatToggleButton.class.getSimpleName();
	
	public Typeface typeface;
	public static Map<String, Typeface> fontCache;
	
	public CompatToggleButton(Context context) {
		super(context);
		typeface = null;
		applyCustomFont(null);
	}
	

    public CompatToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeface = null;
		applyCustomFont(attrs);
    }
    
    public CompatToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        typeface = null;
		applyCustomFont(attrs);
    }
    
	public final void applyCustomFont(AttributeSet attrs) {
		if(fontCache == null) {
			fontCache = new HashMap<String, Typeface>();
		}
		if(attrs != null) {
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CompatToggleButton);
			if(array != null) {
				String assetPath = array.getString(0);
				if(assetPath != null) {
					if(fontCache.containsKey(assetPath)) {
						typeface = fontCache.get(assetPath);
					}
					else {
						try {
							// The inline suffix rule matches CompatTextView.getFontFileExtension:
							// ".ttf" is appended only when no dot appears after the first
							// character, so "Roboto" loads "Roboto.ttf".
							typeface = Typeface.createFromAsset(getContext().getAssets(), 
									assetPath + (assetPath.lastIndexOf('.') > 0 ? "" : ".ttf"));
							fontCache.put(assetPath, typeface);
						}
						catch (Exception e) {
							// On failure the typeface keeps its earlier null value and nothing is
							// cached, so setTypeface is skipped below.
							String message = "Asset named with \"" + assetPath + "\" not found";
						}
					}
				}
				array.recycle();
			}
		}
		if(typeface != null) {
	        setTypeface(typeface);
		}
	}

}
