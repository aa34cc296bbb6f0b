/*
 * Pages through Broadcast items in a ViewPager, with each page showing a thumbnail, title,
 * creation time, like count and viewer count. Each page is built on demand in instantiateItem,
 * added to the container, returned as its own key and removed again in destroyItem. Tapping a page
 * builds a broadcast intent from that item and starts it from the stored context.
 */
package app.broadcast.lists;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Broadcast;
import app.util.AppUtils;

import app.util.UrlResolver;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;


import java.util.ArrayList;

public class ImagePagerAdapter   extends androidx.viewpager.widget.PagerAdapter {

    public Context context;
    public ArrayList<Broadcast> items;

    public LayoutInflater inflater;

    public ImagePagerAdapter(Context context,ArrayList<Broadcast> items){

        this.context = context;
        this.items=items;


    }

    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the very view that instantiateItem returned as the page's key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the container by hand before it is
        // returned.
        View view = inflater.inflate(R.layout.img_viewpager_item, container,
                false);

        CompatImageView imgView = (CompatImageView) view
                .findViewById(R.id.img_item);

        TextView title = (CompatTextView) view
                .findViewById(R.id.title);

        TextView time=(CompatTextView)view.findViewById(R.id.time);
        TextView like=(CompatTextView)view.findViewById(R.id.likes);
        TextView view1=(CompatTextView)view.findViewById(R.id.views);

        // UrlResolver builds the thumbnail URL from the broadcast id; the image is loaded to fit,
        // center-cropped, with ic_avatar shown until it arrives.
        com.squareup.picasso.RequestCreator requestCreator = App.getImageLoader().load(UrlResolver.resolveThumbnailUrl(items.get(position).getId()));

        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(R.drawable.ic_avatar);
        requestCreator.into(imgView, null);

        title.setText(items.get(position).getName());
        time.setText(items.get(position).createdAt);
        // Each count is joined to a label with a space, so a likeCount of 12 gives "12 " followed
        // by the likes string; the likes label comes from getStringSafe and the views label from
        // the context's resources.
        like.setText(items.get(position).likeCount+" "+ AppUtils.getStringSafe(R.string.str_val_likes));
        view1.setText(items.get(position).viewerCount+" "+context.getResources().getString(R.string.str_val_Views));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is read when the tap happens, through the final position captured for
                // this page.
                Broadcast selected = items.get(position);
                // A live broadcast uses its id alone; any other uses the escaped id, a comma and
                // the id, so an escaped id "a" with id "b" gives "a,b".
                String location = selected.isLive() ? selected.getId() : selected.getEscapedId() + "," + selected.getId();
                // Only a live broadcast of the signed-in user opens the live screen. Every other
                // broadcast, live or not, opens the video screen with the location above and the
                // viewer count as text.
                Intent intent = selected.isLive() && selected.getAuthorId().equals(App.getSession().getUserId()) ? App.createBroadcastIntent(context, selected.getId(), selected.getAuthorId(), selected.getAuthorName(), selected.getPresenterType(), true) : App.createBroadcastIntent(context, location, selected.getAuthorId(), selected.getAuthorName(), String.valueOf(selected.viewerCount), selected.getPresenterType());
                context.startActivity(intent);
            }
        });

        // The view is added to the container before it is returned as the key compared in isViewFromObject(View,
        // Object).
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast needs the page layout's root to be a RelativeLayout; any other root type throws
        // ClassCastException here.
        container.removeView((RelativeLayout) object);
    }



}
