/*
 * Lists users as rows with an avatar, a name and a check mark, each bound from a TextHolder whose
 * hint is the name and whose subtitle is the avatar URL. Each holder's enabled flag is the
 * selection: checkListener flips it and redraws the row, bind colours the check mark from it, and
 * getSelectedCredits collects the text of enabled holders.
 */
package app.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemCallback;
import app.model.TextHolder;
import app.util.AppUtils;

import com.squareup.picasso.RequestCreator;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import java.util.ArrayList;
import java.util.List;

public class UserSelectAdapter extends RecyclerView.Adapter {

    /**
     * Flips the holder's enabled flag and redraws only that row, so bind recolours its check mark.
     */
    public final ItemCallback<TextHolder> checkListener = new ItemCallback<TextHolder>() {
        @Override
        public void onItem(TextHolder item, int itemPosition, Object[] objects) {
            item.enabled = !item.enabled;
            notifyItemChanged(itemPosition);
        }
    };
    /**
     * Kept by reference rather than copied, so flags set on these holders are the ones
     * getSelectedCredits reads.
     */
    public List<TextHolder> users;

    public UserSelectAdapter(List<TextHolder> users) {
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_user_list_repeat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final UserViewHolder viewHolder = (UserViewHolder) holder;
        final TextHolder userModel = users.get(position);

        viewHolder.bind(userModel, checkListener, position);

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Returns the text of every enabled holder in list order, via getNonNullText; rows A on, B off
     * and C on give [A, C].
     */
    public ArrayList<String> getSelectedCredits() {
        final ArrayList<String> credits = new ArrayList<>();
        for (TextHolder model : users) {
            if (model.enabled)
                credits.add(model.getNonNullText());
        }
        return credits;
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView avatarView;
        public final TextView checkView;
        public final View root;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.root = itemView.findViewById(R.id.root);
            this.avatarView = root.findViewById(R.id.userImage);
            this.nameView = root.findViewById(R.id.userName);
            this.checkView = root.findViewById(R.id.txtCheck);
        }

        public void bind(final TextHolder user, final ItemCallback<TextHolder> checkListener, final int position) {
            // The check mark always shows, and only its colour marks selection.
            this.checkView.setVisibility(View.VISIBLE);
            // The avatar loads from subtitle with the default avatar as placeholder and on error,
            // cropped to fit the view; if building the request throws, the default avatar is set
            // directly.
            try {
                final RequestCreator request = App.getImageLoader().load(user.subtitle);
                request.placeholder(R.drawable.ic_avatar);
                request.error(R.drawable.ic_avatar);
                request.centerCrop();
                request.fit();
                request.into(avatarView, null);
            } catch (Exception e) {
                avatarView.setImageResource(R.drawable.ic_avatar);
            }
            nameView.setText(user.hint);
            // Accent colour for enabled holders, black30 for the rest.
            this.checkView.setTextColor(AppUtils.getColorSafe(user.enabled ? R.color.colorAccent : R.color.black30));
            // Each bind makes a new listener with the current position, because rows are reused
            // for other positions as the list scrolls.
            itemView.setOnClickListener(new UserRowClickListener(this, checkListener, user, position));
        }
    }

}
