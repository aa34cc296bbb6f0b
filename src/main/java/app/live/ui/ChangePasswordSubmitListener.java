/*
 * Validates the three password fields and sends the change request only when every check passes.
 * Only the first failing check shows a toast, and nothing is sent. The request callback shows the
 * progress overlay while loading. On success it stores the returned access token and clears the
 * fields; otherwise it shows the server's message.
 */
package app.live.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.api.ChangePasswordRequest;
import app.api.base.Callback;
import app.util.AppUtils;

import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import org.json.JSONObject;

public class ChangePasswordSubmitListener implements View.OnClickListener
{
	public final ChangePasswordFragment.ChangePasswordViewHolder holder;

	public ChangePasswordSubmitListener(ChangePasswordFragment.ChangePasswordViewHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) holder.fragment.getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard first so the toast that follows is not covered.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Checks run in this order and stop at the first failure. Emptiness is tested on trimmed
		// text, but the length and match checks use the raw text, so three spaces followed by abc
		// passes the six-character minimum.
		if(holder.oldPassword.getText().toString().trim().isEmpty())
		{
			AppUtils.showToastRes(R.string.str_toast_enter_old_password);
		}
		else if(holder.newPassword.getText().toString().trim().isEmpty())
		{
			AppUtils.showToastRes(R.string.str_toast_enter_new_password);
		}
		else if(holder.newPassword.getText()
		                          .toString()
		                          .length() < 6)
		{
			AppUtils.showToastRes(R.string.str_toast_minimum_pass);
		}
		else if(holder.confirmPassword.getText().toString().trim().isEmpty())
		{
			AppUtils.showToastRes(R.string.str_toast_enter_confirm_password);
		}
		else if(holder.newPassword.getText()
		                          .toString()
		                          .compareTo(holder.confirmPassword.getText()
		                                                           .toString()) != 0)
		{
			AppUtils.showToastRes(R.string.str_toast_did_not_match);
		}
		else
		{
			// Both passwords are sent as typed, without trimming.
			new ChangePasswordRequest(holder.oldPassword.getText()
			                                            .toString(),
			                          holder.newPassword.getText()
			                                            .toString()).execute(new Callback()
			{
				@Override
				public void onSuccess(String result)
				{
					if (result != null && !result.equals(""))
					{
						try
						{
							JSONObject responseJson = new JSONObject(result);
							boolean status = false;
							if (responseJson.has("status"))
							{
								status = responseJson.getBoolean("status");
							}
							// Defaults to empty, so a failure reply without status_message shows
							// an empty toast.
							String message = "";
							if (responseJson.has("status_message"))
							{
								message = responseJson.getString("status_message");
							}
							if (status)
							{
								AppUtils.showToastRes(R.string.str_toast_pass_changed);
								// A success reply without access_token stores an empty string as
								// the token.
								String accessToken = "";
								if (responseJson.has("access_token"))
								{
									accessToken = responseJson.getString("access_token");
								}
								App.getPreferences().setAccessToken(accessToken);
								holder.oldPassword.setText("");
								holder.newPassword.setText("");
								holder.confirmPassword.setText("");
							}
							else
							{
								AppUtils.showToast(message);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Malformed JSON logs the error and asks the user to try again.
							AppUtils.showToastRes(R.string.str_toast_please_try_again);
						}
					}
				}

				@Override
				public void onError(Exception e)
				{
					AppUtils.showToastRes(R.string.str_toast_please_try_again);
				}

				@Override
				public void onLoadingChanged(boolean isLoading)
				{
					if (isLoading)
					{
						holder.progressLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.progressLayout.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
