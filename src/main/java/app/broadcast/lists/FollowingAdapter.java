/*
 * Shows Contact items as follow-list rows with an avatar loaded from the item's phone value, a
 * name from its email, and a follow button whose icon is chosen by its address value. The button's
 * visibility is set in two passes over name: first shown or GONE depending on whether name is
 * empty, then INVISIBLE on the signed-in user's own row. Button taps go to
 * FollowingFollowClickListener and row taps to FollowingItemClickListener, each built with this
 * adapter and the bound position.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.api.FollowBlock;
import app.model.Contact;
import app.util.UserPrefs;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import android.text.TextUtils;

import java.util.ArrayList;

public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.FollowingViewHolder> {

    /**
     * The empty list made here is replaced by the constructor's list, which the caller and this
     * adapter then share.
     */
    public ArrayList<Contact> items=new ArrayList<>();
    public CompatTextView titleView;
    public Context context;
    public androidx.fragment.app.FragmentManager listener;
    public FollowBlock sessionHelper=new FollowBlock();

    public FollowingAdapter(Context context, ArrayList<Contact> list,String title,CompatTextView titleView,androidx.fragment.app.FragmentManager listener)
    {
        this.context=context;
        this.items=list;
        this.titleView=titleView;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FollowingAdapter.FollowingViewHolder holder, int position) {

        // The avatar is scaled to fit the view and center-cropped, with ic_avatar shown until the
        // image arrives.
        com.squareup.picasso.RequestCreator requestCreator = App.getImageLoader().load(items.get(position).phone);

        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(R.drawable.ic_avatar);
        requestCreator.into(holder.avatar, null);
        holder.nameView.setText(items.get(position).email);

        // First pass: an empty name hides the button with GONE and any other name shows it.
        if (TextUtils.isEmpty(items.get(position).name))
        {
            holder.followButton.setVisibility(View.GONE);
        }
        else
        {
            holder.followButton.setVisibility(View.VISIBLE);
        }
        // The icon is chosen by the address value, compared ignoring case: "2" shows ic_request,
        // "1" shows ic_unfollow and "0" shows ic_follow.
        if (items.get(position).address.equalsIgnoreCase("2"))
        {
            holder.followButton.setImageResource(R.drawable.ic_request);
        }
        else if (items.get(position).address.equalsIgnoreCase("1"))
        {
            holder.followButton.setImageResource(R.drawable.ic_unfollow);

        }else if (items.get(position).address.equalsIgnoreCase("0"))
        {
            holder.followButton.setImageResource(R.drawable.ic_follow);

        }

        // The listener is attached on every row, even when the button ends up hidden, and carries
        // this adapter and the bound position.
        holder.followButton.setOnClickListener(new FollowingFollowClickListener(this, position));

        // name must be non-null. The signed-in user's own row keeps the button's space but hides
        // it (INVISIBLE). This check runs last; a row with an empty name stays GONE.
        if (items.get(position).name.equalsIgnoreCase(UserPrefs.getInstance(context).getUserId()))
        {
            holder.followButton.setVisibility(View.INVISIBLE);
        }
        else if (!TextUtils.isEmpty(items.get(position).name))
        {
            holder.followButton.setVisibility(View.VISIBLE);

        }

        // A tap anywhere on the row goes to FollowingItemClickListener with the same adapter and
        // position.
        holder.container.setOnClickListener(new FollowingItemClickListener(this,position));



    }

    @Override
    public FollowingAdapter.FollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.followfollowing_repeatitem, parent, false);

        return new FollowingViewHolder(v);
    }

    public class FollowingViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView avatar;
        public CompatTextView nameView;
        public RelativeLayout container;
        public CompatImageView followButton;


        public FollowingViewHolder(View itemView) {
            super(itemView);

            container=(RelativeLayout) itemView.findViewById(R.id.main_rela);
            avatar = (CircularImageView) itemView.findViewById(R.id.imguser);
            nameView = (CompatTextView) itemView.findViewById(R.id.name_txt);
            followButton=(CompatImageView)itemView.findViewById(R.id.follow_unfollow);


        }
    }

}
