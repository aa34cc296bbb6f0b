// Stand-in for WebRTC's EglBase (org.webrtc media engine, whose native library can't load here):
// an EGL holder that owns nothing native; create() gives a plain object with a plain context.
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
