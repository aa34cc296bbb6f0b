package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import c.l.a.e_2;
import c.l.a.y;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import l.a.b_2;

import tyrantgit.widget.HeartLayout;

/**
 * HeartLayout that animates avatar images loaded from URLs. Each image is a square avatarSize
 * pixels wide.
 */
public class GiftAnimLayout extends HeartLayout {
	
	public int avatarSize;
	
	
	/**
	 * 50dp converted to pixels. The same value sizes the layout params and is passed to the image
	 * request.
	 */
	public final void initAvatarSize() {
		avatarSize = AppUtils.dpToPx(50);
	}

	
	public GiftAnimLayout(Context context) {
		super(context);
		initAvatarSize();
	}

	public GiftAnimLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAvatarSize();
	}

	public GiftAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAvatarSize();
	}
	

	/**
	 * A null or empty URL adds nothing. Otherwise the view is handed to the animator in both
	 * callbacks, so it animates whether or not the load succeeds.
	 */
	public void addAvatarByUrl(String url) {
		if(url == null || url.isEmpty()) {
			String message = "cannot add to animation;  url: " + url;
		}
		else {
			final b_2 avatarView = new b_2(getContext());
			avatarView.setLayoutParams(new RelativeLayout.LayoutParams(avatarSize, avatarSize));
			
			y imgRequest = App.getImageLoader().b(url);
			imgRequest.b(R.drawable.ic_avatar);
			imgRequest.a(R.drawable.ic_avatar);
			imgRequest.b.a(avatarSize, avatarSize);
			imgRequest.a();
			imgRequest.a(avatarView, new e_2() {
				@Override
				public void a() {
					getAnimator().a(avatarView, GiftAnimLayout.this);
				}
				@Override
				public void a(Exception e) {
					getAnimator().a(avatarView, GiftAnimLayout.this);
				}
			});
		}
	}
}
