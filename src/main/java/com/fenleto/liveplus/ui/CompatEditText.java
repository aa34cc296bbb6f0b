/*
 * Edit text that reads a font asset path from the first attribute of its styleable, loads that
 * typeface from the app's assets and applies it. Loaded typefaces are cached in a static map keyed
 * by the attribute string. The map is shared by all instances of this class but not by the other
 * font-aware widgets. The file extension rule comes from CompatTextView.getFontFileExtension.
 */
package com.fenleto.liveplus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.golive.android.R;

import java.util.HashMap;
import java.util.Map;

public class CompatEditText extends AppCompatEditText {
	
	public static final String TAG = CompatTextView.class.getSimpleName();
	
	public Typeface typeface;
	/**
	 * Created lazily on the first applyCustomFont call and only added to there, so a typeface
	 * loaded once is reused by later views that name the same path.
	 */
	public static Map<String, Typeface> fontCache;
	
	public CompatEditText(Context context) {
		super(context);
		typeface = null;
		applyCustomFont(null);
	}
	

    public CompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.typeface = null;
		applyCustomFont(attrs);
    }
    
    public CompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.typeface = null;
		applyCustomFont(attrs);
    }
    
	public final void applyCustomFont(AttributeSet attrs) {
		if(fontCache == null) {
			fontCache = new HashMap<String, Typeface>();
		}
		if(attrs != null) {
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CompatEditText);
			if(array != null) {
				String assetPath = array.getString(0);
				if(assetPath != null) {
					if(fontCache.containsKey(assetPath)) {
						typeface = fontCache.get(assetPath);
					}
					else {
						// If loading fails, nothing is cached, so the next view with the same path
						// tries again. The typeface stays null and the default font is kept.
						try {
							typeface = Typeface.createFromAsset(getContext().getAssets(), 
									assetPath + CompatTextView.getFontFileExtension(assetPath));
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

}
