package com.fenleto.liveplus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.golive.android.R;

import java.util.HashMap;
import java.util.Map;

public class CompatTextView extends AppCompatTextView {
	
	public static final String TAG = CompatTextView.class.getSimpleName();
	
	public Typeface typeface;
	public static Map<String, Typeface> fontCache;
	
	public CompatTextView(Context context) {
		super(context);
		typeface = null;
		applyCustomFont(null);
	}
	

    public CompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeface = null;
		applyCustomFont(attrs);
    }
    
    public CompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        typeface = null;
		applyCustomFont(attrs);
    }
    
	public final void applyCustomFont(AttributeSet attrs) {
		if(fontCache == null) {
			fontCache = new HashMap<String, Typeface>();
		}
		if(attrs != null) {
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CompatTextView);
			if(array != null) {
				String assetPath = array.getString(0);
				if(assetPath != null) {
					if(fontCache.containsKey(assetPath)) {
						typeface = fontCache.get(assetPath);
					}
					else {
						// On failure nothing is cached and the view keeps its default font.
						try {
							typeface = Typeface.createFromAsset(getContext().getAssets(), 
									assetPath + getFontFileExtension(assetPath));
							fontCache.put(assetPath, typeface);
						}
						catch (Exception e) {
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
	
	
	/**
	 * Any dot after the first character counts as an extension. "fonts/Roboto" has no dot, so it
	 * gets ".ttf" and loads "fonts/Roboto.ttf". "fonts/Roboto.otf" is used as is. ".hidden" has
	 * its dot at index 0, so it becomes ".hidden.ttf".
	 */
	public static String getFontFileExtension(String assetName) {
		int i = assetName.lastIndexOf('.');
		return (i > 0) ? "" : ".ttf";
	}

}
