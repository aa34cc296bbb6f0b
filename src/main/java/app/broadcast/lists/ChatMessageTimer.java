/*
 * Runs one chat row's lifetime: with five seconds left it asks the adapter to fade the row, and on
 * finish it drops the message from the adapter's list and hides the row.
 */
package app.broadcast.lists;

import android.os.CountDownTimer;
import android.view.View;

import app.model.ChatMessage;

public class ChatMessageTimer extends  CountDownTimer {

    public final ChatRepeatAdapter adapter;
    public final ChatMessage item;
    public final ChatRepeatAdapter.ChatViewHolder holder;

    public ChatMessageTimer(ChatRepeatAdapter a, long duration, long tick, ChatRepeatAdapter.ChatViewHolder vh, ChatMessage item) {
        super(duration, tick);
        this.adapter = a;
        this.holder = vh;
        this.item = item;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division: a tick with 5000 to 5999 ms left starts the fade.
        if (millisUntilFinished / 1000 == 5) {
            adapter.fadeOut(holder.commentLayout);
        }
    }

    @Override
    public void onFinish() {
        int index = adapter.items.indexOf(item);
        adapter.items.remove(item);
        // Only a found index is reported, so a message already removed sends no notification.
        if (index >= 0) {
            adapter.notifyItemRemoved(index);
        }
        holder.commentLayout.setVisibility(View.INVISIBLE);
    }
}
