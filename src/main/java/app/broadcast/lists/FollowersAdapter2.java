/*
 * Shows Triple items as follower rows, each with an avatar loaded from the item's third value and
 * a name from its second. The rows only display data: no click listeners are set here, and the row
 * layout's checkbox is hidden on every bind.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Triple;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import java.util.ArrayList;

public class FollowersAdapter2 extends RecyclerView.Adapter<FollowersAdapter2.FollowerViewHolder> {

    public ArrayList<Triple> items;

    public Context context;

    /**
     * The list is kept by reference, so the caller and this adapter share it.
     */
    public FollowersAdapter2(Context context, ArrayList<Triple> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FollowersAdapter2.FollowerViewHolder holder, int position) {

        // The avatar is scaled to fit the view and center-cropped, with ic_avatar shown until the
        // image arrives; null is passed as the load callback.
        com.squareup.picasso.RequestCreator requestCreator = App.getImageLoader().load(items.get(position).third);
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(R.drawable.ic_avatar);
        requestCreator.into(holder.avatar, null);

        holder.nameView.setText(items.get(position).second);

        // The checkbox is hidden on each bind rather than once at creation, so a recycled holder
        // never shows it.
        holder.checkBox.setVisibility(View.GONE);
    }

    @Override
    public FollowersAdapter2.FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.followers_repeatitem, parent, false);

        return new FollowerViewHolder(v);
    }

    public class FollowerViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView avatar;
        public CompatTextView nameView;
        public CheckBox checkBox;


        public FollowerViewHolder(View itemView) {
            super(itemView);

            avatar = (CircularImageView) itemView.findViewById(R.id.imguser);
            nameView = (CompatTextView) itemView.findViewById(R.id.name_txt);
            checkBox = (CheckBox) itemView.findViewById(R.id.check);


        }
    }

}
