package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

import tyrantgit.widget.HeartLayout;

public class GiftAnimLayout extends HeartLayout {
	
	public int avatarSize;
	
	
	public final void initAvatarSize() {
		// Set in every constructor. Each avatar view is this many pixels on both sides, and the
		// image is resized to match.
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
	

	public void addAvatarByUrl(String url) {
		// A null or empty URL adds nothing to the layout.
		if(url == null || url.isEmpty()) {
			String message = "cannot add to animation;  url: " + url;
		}
		else {
			final CircleImageView avatarView = new CircleImageView(getContext());
			avatarView.setLayoutParams(new RelativeLayout.LayoutParams(avatarSize, avatarSize));
			
			RequestCreator imgRequest = App.getImageLoader().load(url);
			imgRequest.placeholder(R.drawable.ic_avatar);
			imgRequest.error(R.drawable.ic_avatar);
			imgRequest.resize(avatarSize, avatarSize);
			imgRequest.centerCrop();
			// The animation starts in both callbacks, so a failed load still floats an avatar
			// showing the ic_avatar error drawable.
			imgRequest.into(avatarView, new Callback() {
				@Override
				public void onSuccess() {
					getAnimator().start(avatarView, GiftAnimLayout.this);
				}
				@Override
				public void onError(Exception e) {
					getAnimator().start(avatarView, GiftAnimLayout.this);
				}
			});
		}
	}
}
