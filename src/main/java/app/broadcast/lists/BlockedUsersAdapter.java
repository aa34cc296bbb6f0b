/*
 * Shows a list of blocked users, each row with an avatar loaded from the entry's label, a name
 * from its value, and an unblock control. Tapping unblock goes through UnblockClickListener, which
 * sends an unblock request for the entry's key using the adapter's shared blocker. UnblockCallback
 * then shows emptyLayout while the request loads and, on a successful reply, removes the entry
 * from users. The list passed to the constructor is stored by reference, so those removals also
 * change the caller's list.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import java.util.ArrayList;

import app.api.FollowBlock;
import app.model.InfoBundle;

public class BlockedUsersAdapter extends RecyclerView.Adapter {

    public ArrayList<InfoBundle> users = new ArrayList<>();
    public Context context;
    /**
     * Shown while an unblock request is loading and hidden when loading ends, through
     * UnblockCallback.
     */
    public RelativeLayout emptyLayout;
    /**
     * One request object serves every unblock tap, and UnblockClickListener overwrites its action
     * and memberId before each execute.
     */
    public FollowBlock blocker = new FollowBlock();

    public BlockedUsersAdapter(Context context, ArrayList<InfoBundle> users, RelativeLayout emptyLayout) {
        this.context = context;
        this.users = users;
        this.emptyLayout = emptyLayout;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so users must not be null.
        return this.users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockedUserHolder coHolder = (BlockedUserHolder) holder;

        RequestCreator request = App.getImageLoader().load(users.get(position).label);
        request.fit();
        request.centerCrop();
        request.placeholder(R.drawable.ic_avatar);
        request.into(coHolder.avatar, null);
        coHolder.nameText.setText(users.get(position).value);
        // A new listener is attached on each bind, so the position it captures is the one this row
        // was last bound to.
        coHolder.unblockText.setOnClickListener(new UnblockClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater v = LayoutInflater.from(context);
        View view = v.inflate(R.layout.blocked_repeatitem, parent, false);
        return new BlockedUserHolder(view);
    }

    public class BlockedUserHolder extends RecyclerView.ViewHolder {

        public CircularImageView avatar;

        public CompatTextView unblockText;

        public CompatTextView nameText;


        public BlockedUserHolder(View view) {
            super(view);
            avatar = (CircularImageView) view.findViewById(R.id.imguser);
            nameText = (CompatTextView) view.findViewById(R.id.name_txt);
            unblockText = (CompatTextView) view.findViewById(R.id.unblock_txt);
        }
    }


}
