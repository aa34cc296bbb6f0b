/*
 * Opens a GroupDetailFragment for a tapped group row, filling it from the GroupsAdapter item at
 * the stored position and passing on the adapter's EmptyListener.
 */
package app.broadcast.lists;

import android.view.View;

import app.live.ui.GroupDetailFragment;
import app.util.EmptyListener;

import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

public class GroupClickListener implements View.OnClickListener {
    public final GroupsAdapter owner;
    public final int position;

    public GroupClickListener(GroupsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    @Override
    public void onClick(View v) {

        String userId=owner.items.get(position).token;
        String userName=owner.items.get(position).name;
        String groupId=owner.items.get(position).id;
        EmptyListener callback=owner.callback;

        GroupDetailFragment fragment=new GroupDetailFragment();

        fragment.currentUserId=userId;
        fragment.groupName=userName;
        fragment.groupId=groupId;
        fragment.groupListener=callback;


        // All four fields are set before the fragment is handed to showFragment, which places it
        // in mainMenuContainer through the adapter's FragmentManager.
        HomeActivity.showFragment(owner.listener, fragment, R.id.mainMenuContainer);
    }
}
