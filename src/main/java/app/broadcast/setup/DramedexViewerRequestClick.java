/*
 * Puts the viewer activity's presenter id, presenter name and avatar URL into a TextHolder and
 * passes it to that activity's viewer listener when a view is clicked.
 */
package app.broadcast.setup;

import android.view.View;

import app.util.UrlResolver;

import app.model.TextHolder;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MViewerActivity;

public final class DramedexViewerRequestClick implements View.OnClickListener {

    public final DramedexM2MViewerActivity.ViewerControls holder;

    public DramedexViewerRequestClick(DramedexM2MViewerActivity.ViewerControls holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final TextHolder textHolder = new TextHolder();
        textHolder.text = holder.getActivity().presenterId;
        textHolder.hint = holder.getActivity().presenterName;
        // The avatar URL is resolved from the id just stored in text, so text must be filled
        // before this line.
        textHolder.subtitle = UrlResolver.resolveAvatarUrl(textHolder.text);
        holder.getActivity().viewerListener.onValue(textHolder, 0);
    }
}
