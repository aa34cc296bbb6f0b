/*
 * Shows Viewer items as guest rows with a name and a profile picture, and reports a tap on the
 * picture through a ValueCallback. Each bind gives a GuestClickListener the holder, the item and
 * the position. That listener reaches the callback through the holder's adapter field, which is
 * set when the holder is built.
 */
package app.broadcast.lists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ValueCallback;
import app.room.Viewer;

import com.fenleto.liveplus.App;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import app.util.AppUtils;

import java.util.ArrayList;

public class GuestAdapter extends RecyclerView.Adapter<GuestAdapter.GuestViewHolder> {

    public ValueCallback<Viewer> listener = null;


    public ArrayList<Viewer> items;

    public GuestAdapter(ArrayList<Viewer> items, ValueCallback<Viewer> listener) {
        // A null list becomes a new empty list, so the adapter shows zero rows instead of failing
        // in getItemCount or onBindViewHolder.
        this.items = items == null ? new ArrayList<Viewer>() : items;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(GuestAdapter.GuestViewHolder holder, int position) {

        Viewer item = items.get(position);

        // Only the avatar is clickable; the rest of the row has no listener set here.
        holder.avatar.setOnClickListener(new GuestClickListener(holder, item, position));

        // The loader is hidden on every bind, and the guest id view further down is too, so
        // recycled rows never show either one.
        holder.loader.setVisibility(View.GONE);
        holder.nameView.setText(item.name);
        com.squareup.picasso.RequestCreator requestCreator = App.getImageLoader().load(item.getProfilePicUrl());
        // ic_avatar is shown both while the picture loads and if the load fails.
        requestCreator.error(R.drawable.ic_avatar);
        requestCreator.placeholder(R.drawable.ic_avatar);
        requestCreator.fit();
        requestCreator.into(holder.avatar, null);
        holder.guestIdView.setVisibility(View.GONE);

    }

    @Override
    public GuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = AppUtils.inflate(parent, R.layout.layout_guest_item, parent, false);

        return new GuestViewHolder(v);

    }

    public class GuestViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView avatar;
        public TextView nameView;

        public TextView guestIdView;
        // owning adapter, read by GuestClickListener
        GuestAdapter adapter;
        public View loader;

        public GuestViewHolder(View itemView) {
            super(itemView);

            adapter = GuestAdapter.this;
            loader = itemView.findViewById(R.id.imageLoader);

            avatar = (CircularImageView) itemView.findViewById(R.id.imgProfile);
            nameView = (TextView) itemView.findViewById(R.id.txtUserName);
            guestIdView=(TextView)itemView.findViewById(R.id.txtGuestId);

        }
    }
}
