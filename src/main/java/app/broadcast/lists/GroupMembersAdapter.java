/*
 * Shows Link items as group-member rows, each with an avatar loaded from the item's title and a
 * name from getUrl(). A tap on a row goes to GroupMemberClickListener, which reads this adapter's
 * context and FragmentManager to choose and show a profile screen.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Link;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import java.util.ArrayList;

public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.GroupMemberViewHolder> {

    public ArrayList<Link> items;

    public Context context;
    /**
     * Read by GroupMemberClickListener to show the profile fragment in mainMenuContainer.
     */
    public androidx.fragment.app.FragmentManager listener;

    public GroupMembersAdapter(Context context, ArrayList<Link> list,androidx.fragment.app.FragmentManager cb) {
        this.context = context;
        this.items = list;
        this.listener = cb;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GroupMembersAdapter.GroupMemberViewHolder holder, int position) {


        // The avatar is loaded to fit the view and center-cropped, with ic_avatar shown until it
        // arrives; no load callback is passed.
        com.squareup.picasso.RequestCreator requestCreator = App.getImageLoader().load(items.get(position).title);
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(R.drawable.ic_avatar);
        requestCreator.into(holder.avatar, null);

        holder.nameView.setText(items.get(position).getUrl());

        // Each bind makes a new listener with the position now shown, so a recycled row points at
        // the member it currently displays.
        holder.container.setOnClickListener(new GroupMemberClickListener(this,position));

    }

    @Override
    public GroupMembersAdapter.GroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.groupsmemb_repeatitem, parent, false);

        return new GroupMemberViewHolder(v);
    }

    public class GroupMemberViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView avatar;
        public CompatTextView nameView;
        public RelativeLayout container;


        public GroupMemberViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.main_rela);
            avatar = (CircularImageView) itemView.findViewById(R.id.imguser);
            nameView = (CompatTextView) itemView.findViewById(R.id.name_txt);


        }
    }

}
