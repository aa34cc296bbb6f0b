/*
 * Keeps audio routed to the speakerphone unless a wired headset is plugged in. register() turns
 * the speaker on if no headset is known and listens for headset plug broadcasts; each broadcast
 * updates headsetPlugged and switches the speaker off for a plugged headset and on otherwise.
 * unregister() stops listening and clears both flags.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadsetReceiver extends BroadcastReceiver {

    public boolean headsetPlugged;
    public boolean receiverRegistered;
    public Context context;

    public HeadsetReceiver(Context context) {
        headsetPlugged = false;
        receiverRegistered = false;
        this.context = context;
    }

    public void register() {
        try {
            // The flag stops a second registration of the same receiver.
            if (!receiverRegistered) {
                if (!headsetPlugged) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(true);
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_HEADSET_PLUG);
                // Headset plug is a sticky broadcast, so onReceive usually fires right away with
                // the current state and corrects the speaker choice made above.
                context.registerReceiver(this, filter);
                receiverRegistered = true;
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void unregister() {
        try {
            // The flags are reset only if unregistering succeeds; unregistering a receiver that
            // was never registered throws and is silently ignored.
            context.unregisterReceiver(this);
            receiverRegistered = false;
            headsetPlugged = false;
        } catch (Exception error) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // 1 means plugged in and 0 means unplugged; -1 marks a missing extra and falls to the
            // default case.
            int state = intent.getIntExtra("state", -1);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            headsetPlugged = (state == 1);

            try {
                switch (state) {
                    case 0: {
                        audioManager.setSpeakerphoneOn(true);
                        break;
                    }
                    case 1: {
                        audioManager.setSpeakerphoneOn(false);
                        break;
                    }

                    // Unknown or missing states fall back to the speaker, the same as unplugged.
                    default: {
                        audioManager.setSpeakerphoneOn(true);
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
