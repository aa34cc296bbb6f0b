/*
 * Callback for a participants request from BroadcastParticipantsDialog. When the reply's status
 * reads "true" in any case, it hands the whole raw reply to parseParticipants. Errors show a retry
 * toast, and loading changes are ignored.
 */
package app.live.ui;

import com.golive.android.R;

import app.api.base.Callback;
import app.util.AppUtils;

import org.json.JSONObject;

public class StatusResponseHandler implements Callback
{
	public final BroadcastParticipantsDialog controller;

	public StatusResponseHandler(BroadcastParticipantsDialog controller)
	{
		this.controller = controller;
	}

	@Override
	public void onSuccess(String result)
	{
		if (result != null && !result.equals(""))
		{
			try
			{
				JSONObject responseJson = new JSONObject(result);
				// getString turns a JSON boolean true into the text "true". A missing status key
				// throws and is only logged.
				if(responseJson.getString("status").equalsIgnoreCase("true"))
				{
					controller.parseParticipants(result);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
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

	}
}
