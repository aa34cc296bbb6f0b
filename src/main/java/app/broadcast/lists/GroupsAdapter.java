/*
 * Shows Account items as group rows with a name and an avatar, and hands a row tap to
 * GroupClickListener, which opens that group's detail screen. The FragmentManager and
 * EmptyListener stored here are read by that listener when the tap happens and are passed on to
 * the detail fragment.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Account;
import app.util.EmptyListener;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import java.util.ArrayList;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewHolder> {

    public ArrayList<Account> items;

    public Context context;
    public androidx.fragment.app.FragmentManager listener;
    /**
     * Passed to each GroupDetailFragment opened from this list.
     */
    public EmptyListener callback;

    public GroupsAdapter(Context context, ArrayList<Account> list, String title, androidx.fragment.app.FragmentManager cb,EmptyListener callback) {
        this.context = context;
        this.items = list;
        this.listener = cb;
        this.callback=callback;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GroupsAdapter.GroupViewHolder holder, int position) {
        // Only "%20" is turned back into a space: for example, "My%20Group" shows as "My Group",
        // and any other escapes stay as they are.
        holder.nameView.setText(items.get(position).name.replace("%20"," "));

        // The avatar is fit and center-cropped; unlike the member and follower lists, no
        // placeholder is set here.
        com.squareup.picasso.RequestCreator requestCreator = App.getImageLoader().load(items.get(position).avatar);
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.into(holder.avatar, null);

        // A new listener is made on each bind with the position this row now shows.
        holder.container.setOnClickListener(new GroupClickListener(this, position));

    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.groups_repeatitem, parent, false);

        return new GroupViewHolder(v);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView avatar;
        public CompatTextView nameView;
        public RelativeLayout container;


        public GroupViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.main_rela);
            avatar = (CircularImageView) itemView.findViewById(R.id.grp_img);
            nameView = (CompatTextView) itemView.findViewById(R.id.name_txt);

        }
    }

}
