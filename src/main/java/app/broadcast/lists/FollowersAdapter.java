/*
 * Shows a RecyclerView list of Contact items, each row with an avatar, a name taken from the email
 * field and a checkbox bound to the verified flag. onCreateViewHolder inflates a row and
 * FollowersViewHolder looks up its three views; onBindViewHolder fills them and attaches a
 * FollowerCheckListener that flips verified and refreshes the list. The items list is shared with
 * that listener, which reads and writes it by position.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Contact;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import java.util.ArrayList;

public class FollowersAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this list with the caller's reference, so the adapter reads and
     * changes the caller's list.
     */
    public ArrayList<Contact> items = new ArrayList<Contact>();
    public Context context;

    public FollowersAdapter(Context con, ArrayList<Contact> items) {
        this.context = con;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Bind the views for an item
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FollowersViewHolder holder = (FollowersViewHolder) viewHolder;

        // The avatar comes from the contact's phone field (the picture address), not from an id-derived
        // address as in the other lists.
        com.squareup.picasso.RequestCreator p = App.getImageLoader().load(items.get(position).phone);
        p.fit();
        p.centerCrop();
        p.placeholder(R.drawable.ic_avatar);
        // Picasso fits and center-crops the image to the view and shows ic_avatar until it loads;
        // the null callback means no load result is reported.
        p.into(holder.avatar, null);

        holder.nameText.setText(items.get(position).email);
        holder.checkBox.setChecked((items.get(position).verified));

        // A new listener is made on every bind so that it carries the current position and holder
        // of this recycled row.
        holder.checkBox.setOnClickListener(new FollowerCheckListener(FollowersAdapter.this, position, holder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater minflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View v = minflater.inflate(R.layout.followers_repeatitem, parent, false);
        FollowersViewHolder holder = new FollowersViewHolder(v);
        return holder;
    }

    public class FollowersViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView avatar;
        public CompatTextView nameText;
        public CheckBox checkBox;

        public FollowersViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imguser);
            nameText = itemView.findViewById(R.id.name_txt);
            checkBox = itemView.findViewById(R.id.check);
        }
    }


}
