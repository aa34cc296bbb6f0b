// Stand-in for WebRTC's VideoFrame (org.webrtc media engine): the stand-in engine makes no frames,
// so nothing ever builds one.
package org.webrtc;

public class VideoFrame {
}
