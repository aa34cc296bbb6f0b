/*
 * Shows search results as a RecyclerView of SearchUser rows. Each row has an alternating
 * background, an avatar, a full name, a username, a follower count and a follow icon.
 * onBindViewHolder fills a SearchViewHolder and attaches SearchBlockClickListener to the icon and
 * SearchItemClickListener to the row. Those listeners and SearchFollowCallback read and change the
 * shared users list, followManager and hostFragment by position, and notifyDataSetChanged then
 * rebinds the rows.
 */
package app.broadcast.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.api.FollowBlock;
import app.model.SearchUser;
import app.util.AppUtils;
import app.util.UserPrefs;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import java.util.ArrayList;

public class SearchPeopleAdapter extends RecyclerView.Adapter {
    /**
     * One FollowBlock serves all rows, and the listeners set its action and memberId before each
     * execute.
     */
    public FollowBlock followManager = new FollowBlock();
    public Context context;
    public ArrayList<SearchUser> users;
    public androidx.fragment.app.FragmentManager hostFragment;
    /**
     * SearchItemClickListener compares this with "srchfrag" to decide whether to pop the back
     * stack before opening a profile.
     */
    public String source;

    public SearchPeopleAdapter(Context con, ArrayList<SearchUser> items, androidx.fragment.app.FragmentManager fragment, String src) {
        this.context = con;
        this.users = items;
        this.hostFragment = fragment;
        this.source = src;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    // Bind the views for an item
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SearchViewHolder holder = (SearchViewHolder) viewHolder;

        SearchUser modal = users.get(position);
        try {
            // Even positions get the gray background and odd ones get colorPrimary, so rows 0, 2
            // and 4 are gray.
            if (position % 2 == 0) {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.srch_item_bck_gray));
            } else holder.container.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

            // error() also falls back to ic_avatar when the image at the id-derived address fails
            // to load.
            com.squareup.picasso.RequestCreator p = App.getImageLoader().load(app.util.UrlResolver.resolveAvatarUrl(users.get(position).id));
            p.fit();
            p.noFade();
            p.placeholder(R.drawable.ic_avatar);
            p.error(R.drawable.ic_avatar);
            p.into(holder.avatar, null);

            // The name is built by plain concatenation, so a null first or last name prints as
            // "null".
            holder.nameText.setText(modal.firstName + " " + modal.lastName);
            holder.idText.setText(users.get(position).getUsername());
            // The text is the current followerCount, a space and the str_val_follwers string;
            // SearchFollowCallback changes the count after a follow or unfollow.
            holder.followerCountText.setText(modal.followerCount + " " + AppUtils.getStringSafe(R.string.str_val_follwers));


            // The icon is hidden on the signed-in user's own row, and INVISIBLE keeps the space it
            // takes in the layout.
            if (users.get(position).id.equalsIgnoreCase(UserPrefs.getInstance(context).getUserId())) {
                holder.followIcon.setVisibility(View.INVISIBLE);
            } else holder.followIcon.setVisibility(View.VISIBLE);

            //to set the image based on following ,followrequest,unfollow etc. conditions
            if (users.get(position).blocked)
                holder.followIcon.setImageResource(R.drawable.ic_block);
            else if (users.get(position).followStatus.equalsIgnoreCase("2")) {
                holder.followIcon.setImageResource(R.drawable.ic_request);
            } else if (users.get(position).followStatus.equalsIgnoreCase("1"))
                holder.followIcon.setImageResource(R.drawable.ic_unfollow);
            else if (users.get(position).followStatus.equalsIgnoreCase("0"))
                holder.followIcon.setImageResource(R.drawable.ic_follow);

            // New listeners are made on every bind so that they capture the current position.
            holder.followIcon.setOnClickListener(new SearchBlockClickListener(SearchPeopleAdapter.this, position));
            holder.container.setOnClickListener(new SearchItemClickListener(SearchPeopleAdapter.this, position));
        } catch (Exception e) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater minflater = LayoutInflater.from(context);
        View v = minflater.inflate(R.layout.srchpeople_repeatitem, parent, false);
        SearchViewHolder holder = new SearchViewHolder(v);
        return holder;
    }

    /**
     * Holds the row's views, looked up once per inflated layout, so that binding does not search
     * the view tree again.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public CircularImageView avatar;
        public CompatTextView nameText;
        public CompatTextView idText;
        public CompatTextView followerCountText;
        public CompatImageView followIcon;

        public SearchViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.main_rela);
            avatar = itemView.findViewById(R.id.imguser);
            nameText = itemView.findViewById(R.id.name_txt);
            idText = itemView.findViewById(R.id.nameid_txt);
            followerCountText = itemView.findViewById(R.id.follower_count_txt);
            followIcon = itemView.findViewById(R.id.follow_ic);

        }
    }


}
