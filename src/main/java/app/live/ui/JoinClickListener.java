/*
 * Forwards join-button taps to the dialog's actionListener, read at click time; a tap does nothing
 * when no listener is set.
 */
package app.live.ui;

import android.view.View;

public class JoinClickListener implements View.OnClickListener {
    public final GuestToLiveDialog.GuestToLiveViews holder;
    
    public JoinClickListener(GuestToLiveDialog.GuestToLiveViews holder) {
		this.holder = holder;
	}
    
	@Override
	public void onClick(View view) {
		GuestToLiveDialog dialog = holder.getDialog();
		if (dialog.actionListener != null)
			dialog.actionListener.onJoin(dialog);
	}
    
}
