/*
 * Turns a JSON reply to an SDP offer into an accepted flag, a stream id, an SDP answer and an
 * optional error, without letting parse failures escape the constructor.
 */
package app.room;

import com.fenleto.kurentowrapper.ToastableException;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class AnswerResponse {

	public final SessionDescription answer;
	public String streamId;
	public boolean accepted;
	public final Exception error;

	public AnswerResponse(final String message) {

		SessionDescription sdpAnswer = null;
		Exception err = null;

		try {
			accepted = false;
			JSONObject json = new JSONObject(message);
			// Any response value other than "accepted", ignoring case, counts as a rejection, and
			// its message becomes a ToastableException.
			accepted = json.getString("response").equalsIgnoreCase("accepted");
			if(!accepted) {
				err = new ToastableException(json.has("message")
                        ? json.getString("message") : "Unknown Error");
			}
			streamId = json.has("streamid") ? json.getString("streamid") : "";
			// A missing sdpAnswer throws JSONException here, so answer stays null while a
			// rejection error already set is kept.
			sdpAnswer = new SessionDescription(
					SessionDescription.Type.ANSWER, json.getString("sdpAnswer")
			);
		} catch (JSONException | NullPointerException e) {
			// keep any rejection error recorded before the failure
		} catch (Exception e) {
			// Other failures replace any rejection error with the caught exception.
			err = e;
		}

		this.answer = sdpAnswer;
		this.error = err;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("UserResponse{");
		sb.append("error=").append(error);
		sb.append(", streamId='").append(streamId).append('\'');
		sb.append(", accepted=").append(accepted);
		sb.append('}');
		return sb.toString();
	}
}
