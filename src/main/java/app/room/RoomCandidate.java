/*
 * ICE candidate tagged with the peer, stream and room it belongs to. toJson wraps it in an
 * "onIceCandidateForRoom" message for the room signaling channel, and fromJson builds one from an
 * incoming message.
 */
package app.room;

import org.json.JSONObject;
import org.webrtc.IceCandidate;

public class RoomCandidate extends IceCandidate {

	public String peerId;
	public String streamId;
	public String roomName = null;

	public RoomCandidate(String endpointName, String roomName, String sdp, String sdpMid, int sdpMLineIndex) {
		// The superclass takes sdpMid and sdpMLineIndex before sdp, unlike this constructor's
		// order.
		super(sdpMid, sdpMLineIndex, sdp);
		this.peerId = endpointName;
		this.roomName = roomName;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			JSONObject candidate = new JSONObject();
			{
				// Null strings become "" because org.json's put with a null value removes the key
				// instead of storing it.
				candidate.put("endpointName", peerId == null ? "" : peerId);
				candidate.put("candidate", sdp == null ? "" : sdp);
				candidate.put("sdpMid", sdpMid == null ? "" : sdpMid);
				candidate.put("sdpMLineIndex", sdpMLineIndex);
			}
			json.put("id", "onIceCandidateForRoom");
			// roomName has no null guard, so a null room leaves the "name" key out of the message.
			json.put("name", roomName);
			json.put("candidate", candidate);
			// connectionID repeats the peer id from endpointName.
			json.put("connectionID", peerId == null ? "" : peerId);
		} catch (Exception e) {
		}

		// If building fails, whatever was already added is serialized, at worst "{}".
		return json.toString();
	}

	public String getStreamId() {
		// The getters here and below return "" for null, so callers get no null strings.
		return streamId == null ? "" : streamId;
	}

	@Override
	public String getSdp() {
		return sdp == null ? "" : sdp;
	}

	@Override
	public String getSdpMid() {
		return sdpMid == null ? "" : sdpMid;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Candidate{");
		sb.append("peerId='").append(peerId).append('\'');
		sb.append(", streamId='").append(getStreamId()).append('\'');
		sb.append(", roomName='").append(roomName).append('\'');
		sb.append(", sdp='").append(sdp).append('\'');
		sb.append(", sdpMid='").append(sdpMid).append('\'');
		sb.append(", sdpMLineIndex='").append(sdpMLineIndex).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public static RoomCandidate fromJson(String message) {
		// Any parse failure returns null; peerId and roomName are always null here and must be set
		// by the caller.
		RoomCandidate candidate = null;
		try {
			JSONObject jsonObject = new JSONObject(message);
			JSONObject candidateObject = jsonObject.getJSONObject("candidate");
			candidate = new RoomCandidate(
					null,
					null,
					candidateObject.getString("candidate"),
					candidateObject.getString("sdpMid"),
					candidateObject.getInt("sdpMLineIndex")
			);
			// The stream id sits beside the candidate object, not inside it, and defaults to "".
			candidate.streamId = jsonObject.has("streamid") ? jsonObject.getString("streamid") : "";
		} catch(Exception ignored) {}

		return candidate;
	}
}
