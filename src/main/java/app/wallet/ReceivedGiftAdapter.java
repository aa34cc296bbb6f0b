/*
 * Shows a list of ReceivedGiftItem objects as RecyclerView rows. onCreateViewHolder inflates the
 * row layout and caches its views in a ReceivedGiftViewHolder. onBindViewHolder fills that holder:
 * the sender name and date are hidden when blank, and the coin total is clamped at zero. It loads
 * the avatar and broadcast thumbnail through the app's Picasso instance and gives each row an
 * ItemClickListener bound to the current callback. The public listener field is read on every
 * bind, so it can be set at any time.
 */
package app.wallet;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemCallback;

import app.util.UrlResolver;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import java.util.ArrayList;
import java.util.List;

public class ReceivedGiftAdapter extends RecyclerView.Adapter {
    /**
     * Reaching a row only when that row is next bound; it may stay null, which ItemClickListener
     * tolerates.
     */
    public ItemCallback<ReceivedGiftItem> listener = null;
    final List<ReceivedGiftItem> items;

    public ReceivedGiftAdapter(List<ReceivedGiftItem> items) {
        // A null argument becomes an empty list, so getItemCount and items.get never see null.
        this.items = items == null ? new ArrayList<ReceivedGiftItem>() : items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallet_tools_received_gift_item, parent, false);
        return new ReceivedGiftViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ReceivedGiftViewHolder
        // instances.
        ReceivedGiftViewHolder holder = (ReceivedGiftViewHolder) rHolder;
        ReceivedGiftItem item = items.get(position);

        ItemCallback<ReceivedGiftItem> listener = this.listener;

        // The getter turns a null name into "", so isEmpty cannot throw, and GONE removes a blank
        // name's space from the row.
        holder.userName.setVisibility(!item.getSenderUserName().isEmpty() ? View.VISIBLE : View.GONE);
        holder.userName.setText(item.getSenderUserName());

        holder.date.setVisibility(!item.getSentDate().isEmpty() ? View.VISIBLE : View.GONE);
        holder.date.setText(item.getSentDate());

        int coins = item.totalCoins;
        // Negative totals display as zero; for example -5 shows "0" while 12 shows "12".
        if (coins < 0) {
            coins = 0;
        }
        holder.totalCoins.setText(String.valueOf(coins));

        // A non-empty marker is loaded when the sender has no picture; ic_avatar is both
        // placeholder and error image, so the row shows it until a real picture loads.
        final String UNKNOWN = "pic-not-found";
        String picUrl = UNKNOWN;
        if (!TextUtils.isEmpty(item.senderPic)) {
            picUrl = item.senderPic;
        }

        // Any loader exception is swallowed so a failing image never stops the rest of the bind,
        // including the click listener.
        try {
            com.squareup.picasso.Picasso instance = App.getImageLoader();
            com.squareup.picasso.RequestCreator creator = instance.load(picUrl);
            creator.placeholder(R.drawable.ic_avatar);
            creator.error(R.drawable.ic_avatar);
            creator.fit();
            creator.into(holder.userImage, null);
        } catch (Exception e) {
        }

        final String UNKNOWN1 = "no-thumb-found";

        try {
            com.squareup.picasso.Picasso instance = App.getImageLoader();
            String thumb = UNKNOWN1;
            String broadcastId = item.broadcastId;
            // A null broadcast id is treated like an empty one; only a non-empty id is turned into
            // a thumbnail URL, otherwise the marker is loaded and the black10 colour fills the
            // view.
            if (broadcastId == null) {
                broadcastId = "";
            }
            if (!broadcastId.isEmpty()) {
                thumb = UrlResolver.resolveThumbnailUrl(item.broadcastId);
            }
            com.squareup.picasso.RequestCreator creator = instance.load(thumb);
            creator.placeholder(R.color.black10);
            creator.error(R.color.black10);
            creator.fit();
            creator.centerCrop();
            creator.into(holder.broadcastImage, null);
        } catch (Exception e) {
        }

        // A fresh listener per bind replaces the one left on this recycled view from its earlier
        // item.
        holder.itemView.setOnClickListener(new ItemClickListener(holder, listener, item, position));

    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holds the five row views looked up once when the row is inflated, so binds reuse them
     * instead of searching the view tree.
     */
    public static class ReceivedGiftViewHolder extends RecyclerView.ViewHolder {
        final TextView userName;
        final TextView date;
        final TextView totalCoins;
        final ImageView userImage;
        final ImageView broadcastImage;

        ReceivedGiftViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.txtUserName);
            date = itemView.findViewById(R.id.txtDate);
            totalCoins = itemView.findViewById(R.id.txtTotalCoins);
            userImage = itemView.findViewById(R.id.imgUser);
            broadcastImage = itemView.findViewById(R.id.imgBroadcast);
        }
    }
}
