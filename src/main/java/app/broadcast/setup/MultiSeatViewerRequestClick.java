/*
 * Puts the multi-seat viewer activity's presenter id, presenter name and avatar URL into a
 * TextHolder and passes it to that activity's item click listener when a view is clicked.
 */
package app.broadcast.setup;

import android.view.View;

import app.util.UrlResolver;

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
        textHolder.text = holder.getOuterActivity().presenterId;
        textHolder.hint = holder.getOuterActivity().presenterName;
        // The avatar URL is derived from the id just stored in text, so the order of these
        // assignments matters.
        textHolder.subtitle = UrlResolver.resolveAvatarUrl(textHolder.text);
        holder.getOuterActivity().itemClickListener.onValue(textHolder, 0);
    }
}
