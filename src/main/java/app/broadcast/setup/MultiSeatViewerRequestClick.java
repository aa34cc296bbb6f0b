package app.broadcast.setup;

import android.view.View;

import b.w.y;

import app.model.TextHolder;
import com.fenleto.liveplus.activity.dramedex.MultiSeatM2MViewerActivity;

public final class MultiSeatViewerRequestClick implements View.OnClickListener {

    public final MultiSeatM2MViewerActivity.ActivityViews holder;

    public MultiSeatViewerRequestClick(MultiSeatM2MViewerActivity.ActivityViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final TextHolder textHolder = new TextHolder();
        textHolder.userId = holder.outer.presenterId;
        textHolder.userName = holder.outer.presenterName;
        textHolder.imageUrl = y.f(textHolder.userId);
        holder.outer.itemClickListener.onItemClick(textHolder, 0);
    }
}
