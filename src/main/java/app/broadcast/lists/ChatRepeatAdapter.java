/*
 * Shows incoming chat messages as rows that each disappear on their own. Binding a row fills in
 * title, text and avatar, then starts a ChatMessageTimer for it. The timer calls fadeOut partway
 * through and, when it ends, removes the message from items and notifies this adapter. The items
 * list is the one passed in by the caller, and each view holder owns at most one running timer.
 */
package app.broadcast.lists;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ChatMessage;

import com.fenleto.liveplus.App;
import com.golive.android.R;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ChatRepeatAdapter extends RecyclerView.Adapter {

    public ArrayList<ChatMessage> items;
    public Context context;
    /**
     * Fade length in ms used by fadeOut. With the default 8000 and the fade starting about 5 s
     * before the timer ends, the row is hidden when roughly five eighths of the fade has run.
     */
    public int duration = 8000;

    public ChatRepeatAdapter(Context context, ArrayList<ChatMessage> data) {
        this.items = data;
        this.context = context;
        Handler handler = new Handler();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.viewer_chat_repeat_item, parent, false);
        return new ChatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int index) {
        final ChatViewHolder holder = (ChatViewHolder) viewHolder;
        final ChatMessage item = items.get(index);
        holder.titleText.setText(item.getTitle());
        holder.contentText.setText(item.getContent());
        // Placeholder and error image are both ic_avatar, and fit scales the image to the
        // ImageView's measured size.
        RequestCreator rc = App.getPicasso().load(item.getUserImageUrl());
        rc.placeholder(R.drawable.ic_avatar);
        rc.error(R.drawable.ic_avatar);
        rc.noFade();
        rc.fit();
        rc.into(holder.userImage);

        // 10000 ms in total with 1000 ms ticks. The holder keeps its timer, and rebinding it
        // cancels the previous one before starting another, and shows the row its finished timer
        // hid.
        if (holder.timer != null) holder.timer.cancel();
        // Stops a fade still running from the previous timer, so the reused row starts fully
        // opaque.
        holder.commentLayout.clearAnimation();
        holder.commentLayout.setVisibility(View.VISIBLE);
        CountDownTimer timer = new ChatMessageTimer(this, 10000, 1000, holder, item);
        holder.timer = timer;
        timer.start();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout commentLayout;
        public TextView titleText;
        public TextView contentText;
        public ImageView userImage;
        /**
         * The timer for the message currently bound to this holder, replaced on each bind.
         */
        public CountDownTimer timer;

        public ChatViewHolder(@NonNull View v) {
            super(v);
            this.titleText = (TextView) v.findViewById(R.id.txtTitle);
            this.contentText = (TextView) v.findViewById(R.id.txtContent);
            this.commentLayout = (RelativeLayout) v.findViewById(R.id.cmtlayout);
            this.userImage = (ImageView) v.findViewById(R.id.imgChatUser);
            this.contentText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
        }

    }

    /**
     * Animates alpha from 1 to 0 over duration ms. The animation does not change the view's
     * visibility; the timer's onFinish sets that.
     */
    public final void fadeOut(RelativeLayout r) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(duration);
        r.startAnimation(anim);
    }


}
