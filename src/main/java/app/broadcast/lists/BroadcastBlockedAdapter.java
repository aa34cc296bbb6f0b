/*
 * Shows selectable contacts, each row with an avatar loaded from the contact's phone field, a name
 * from its email field, and a checkbox that mirrors the contact's verified flag. Checking the box
 * sets verified directly through SelectionCheckedListener. Tapping the row flips verified through
 * GroupToggleClickListener and asks for that row to be rebound. Selection state lives only in the
 * Contact objects, so afterwards the caller's list holds the chosen items.
 */
package app.broadcast.lists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import java.util.ArrayList;

import app.model.Contact;
import android.view.LayoutInflater;

public class BroadcastBlockedAdapter extends RecyclerView.Adapter {

    public ArrayList<Contact> items;

    public BroadcastBlockedAdapter(ArrayList<Contact> values) {
        // A null list becomes an empty one, so later calls never see a null items list.
        this.items = values == null ? new ArrayList<>() : values;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BroadcastBlockedHolder coHolder = (BroadcastBlockedHolder) holder;
        Contact contact = items.get(position);

        RequestCreator request = App.getImageLoader().load(contact.phone);
        request.fit();
        request.centerCrop();
        request.placeholder(R.drawable.ic_avatar);
        request.into(coHolder.avatar, null);
        coHolder.nameText.setText(contact.email);

        // The old listener is cleared first so that setChecked below cannot fire a recycled row's
        // listener and write this value into the contact that row showed before.
        coHolder.checkBox.setOnCheckedChangeListener(null);
        coHolder.checkBox.setChecked(contact.verified);
        coHolder.checkBox.setOnCheckedChangeListener(new SelectionCheckedListener(BroadcastBlockedAdapter.this, contact));

        // A row tap flips verified and rebinds the row, and the rebind then sets the checkbox from
        // the new value with no listener attached.
        coHolder.itemView.setOnClickListener(new GroupToggleClickListener(BroadcastBlockedAdapter.this, contact, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.broadcast_blocked_repeatitem, parent, false);
        return new BroadcastBlockedHolder(view);
    }


    public static class BroadcastBlockedHolder extends RecyclerView.ViewHolder {

        public CircularImageView avatar;
        public CheckBox checkBox;
        public CompatTextView nameText;

        public BroadcastBlockedHolder(View view) {
            super(view);
            RelativeLayout mainLayout = view.findViewById(R.id.main_rela);
            avatar = view.findViewById(R.id.imguser);
            nameText = view.findViewById(R.id.name_txt);
            CompatImageView followUnfollowView = view.findViewById(R.id.follow_unfollow);
            checkBox = (CheckBox) view.findViewById(R.id.checkboxFollowerSelect);
        }
    }


}
