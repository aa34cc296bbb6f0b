/*
 * Handles the accept button on a request row by passing that row's url and mime, the Accept status
 * and the row position to RequestsAdapter.sendRequestAction.
 */
package app.broadcast.lists;

import android.view.View;

import app.api.FollowResponseRequest;

public class AcceptClickListener implements View.OnClickListener {
    public final RequestsAdapter owner;
    public final int position;

    public AcceptClickListener(RequestsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    @Override
    public void onClick(View v) {

        owner.sendRequestAction(owner.items.get(position).url,owner.items.get(position).mime, FollowResponseRequest.ResponseStatus.Accept,position);

    }
}
