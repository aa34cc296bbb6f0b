/*
 * Hosts the change-password form. onCreate sets the window's soft input mode before any view
 * exists, and onCreateView inflates the layout and builds the view holder. The holder finds the
 * fields and attaches separate back and submit listener classes. It also carries a reference to
 * this fragment, so those listeners reach the activity and the fields only through the holder.
 */
package app.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;

public class ChangePasswordFragment extends Fragment
{
	public ChangePasswordViewHolder holder;

	@Override
	public void onPause()
	{
		// Relies on holder having been set by onCreateView.
		AppUtils.hideKeyboard(holder.root);
		// report the lifecycle call as handled
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		holder = new ChangePasswordViewHolder(inflater.inflate(R.layout.changepass_dialog, container, false));
		return holder.root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
		// keyboard opens.
		getActivity().getWindow()
		   .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Holds the form's views plus this fragment, so the outside listener classes can reach both.
	 */
	public class ChangePasswordViewHolder
	{
		public final ChangePasswordFragment fragment;
		public final View root;
		public final RelativeLayout progressLayout;
		public final CompatImageView backButton;
		public final CompatEditText oldPassword;
		public final CompatEditText newPassword;
		public final CompatEditText confirmPassword;
		public final CompatTextView submitButton;

		public ChangePasswordViewHolder(View root)
		{
			this.fragment = ChangePasswordFragment.this;
			this.root = root;
			progressLayout = (RelativeLayout) root.findViewById(R.id.progress_lay);
			backButton = (CompatImageView) root.findViewById(R.id.pass_popup_back);
			oldPassword = (CompatEditText) root.findViewById(R.id.old_password);
			newPassword = (CompatEditText) root.findViewById(R.id.new_password);
			confirmPassword = (CompatEditText) root.findViewById(R.id.cnfrm_password);
			submitButton = (CompatTextView) root.findViewById(R.id.submit_txt);

			// Each listener keeps this holder, so they share the same field references.
			backButton.setOnClickListener(new ChangePasswordBackListener(this));
			submitButton.setOnClickListener(new ChangePasswordSubmitListener(this));
		}
	}
}
