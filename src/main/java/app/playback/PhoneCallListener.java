package app.playback;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ir.tortetra.gonahankabire.service.PlayerNotificationService;

public class PhoneCallListener extends PhoneStateListener {
    public final PlayerNotificationService service;

    public PhoneCallListener(PlayerNotificationService service) {
        this.service = service;
    }

    // Pauses playback during a call and resumes it once the call is over
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (service.mediaPlayer != null) {
                    // The flag marks playback paused by a call, so it is set only while playing. IDLE
                    // resumes only when a call set it, and clearing it makes later IDLE events do
                    // nothing.
                    if (service.isPlaying())
                        service.pausedByCall = true;
                    service.mediaController.getTransportControls().pause();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (service.mediaPlayer != null && service.pausedByCall) {
                    service.mediaController.getTransportControls().play();
                    service.pausedByCall = false;
                }
                break;
        }
    }
}
