/*
 * Shows users as rows, with a name taken from each entry's hint and an avatar loaded from a URL
 * that UrlResolver builds from the entry's text. The context argument is not kept; inflation uses
 * the parent's context instead.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import java.util.ArrayList;

import app.model.TextHolder;

public class UserListAdapter extends RecyclerView.Adapter {

    public ArrayList<TextHolder> users;

    public UserListAdapter(Context context, ArrayList<TextHolder> users) {
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // users must be non-null, because its size is read without a check.
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserHolder viewHolder = (UserHolder) holder;
        viewHolder.nameText.setText(users.get(position).hint);
        // Any exception while resolving the URL or starting the load is logged, and the row keeps
        // its name even if no new image request is made.
        try {
            RequestCreator request = App.getImageLoader().load(app.util.UrlResolver.resolveAvatarUrl(users.get(position).getNonNullText()));
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.ic_avatar);
            request.error(R.drawable.ic_avatar);
            request.into(viewHolder.avatarImage, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null root, so the layout params of the item XML's root are
        // not applied and the RecyclerView supplies default params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_repeat_item, null);
        return new UserHolder(view);
    }

    public class UserHolder extends RecyclerView.ViewHolder {

        public ImageView avatarImage;
        public TextView nameText;

        public UserHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(R.id.userImage);
            nameText = (TextView) view.findViewById(R.id.userName);
            // Every row's name uses the app-wide typeface from App.
            nameText.setTypeface(App.getInstance().getTypeface());
        }
    }
}
