/*
 * Back button handler for the language screen; it pops the hosting activity's fragment back stack.
 */
package app.live.ui;

import android.view.View;

public class LanguageBackListener implements View.OnClickListener
{
	public final LanguageFragment.LanguageViewHolder holder;

	public LanguageBackListener(LanguageFragment.LanguageViewHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View view)
	{
		holder.fragment.getActivity().getSupportFragmentManager().popBackStack();
	}
}
