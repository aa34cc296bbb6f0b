/*
 * Back button handler for the change-password screen: hides the soft keyboard through the back
 * button, then pops the activity's fragment back stack.
 */
package app.live.ui;

import android.view.View;

import app.util.AppUtils;

public class ChangePasswordBackListener implements View.OnClickListener
{
	public final ChangePasswordFragment.ChangePasswordViewHolder holder;

	public ChangePasswordBackListener(ChangePasswordFragment.ChangePasswordViewHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View view)
	{
		AppUtils.hideKeyboard(holder.backButton);
		holder.fragment.getActivity().getSupportFragmentManager().popBackStack();
	}
}
