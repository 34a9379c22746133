package ir.tortetra.gonahankabire;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test-side shadows that play the system's part where Robolectric does not: a MediaController's
 * transport controls reach the session's callback, and a MediaPlayer keeps its playback params.
 */
public class PlaybackShadows {

    @Implements(MediaSession.class)
    public static class SessionShadow {
        public static MediaSession.Callback callback;

        @Implementation
        protected void setCallback(MediaSession.Callback cb, Handler handler) {
            callback = cb;
        }

        @Resetter
        public static void reset() {
            callback = null;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class TransportShadow {
        @Implementation
        protected void play() {
            SessionShadow.callback.onPlay();
        }

        @Implementation
        protected void pause() {
            SessionShadow.callback.onPause();
        }

        @Implementation
        protected void skipToNext() {
            SessionShadow.callback.onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            SessionShadow.callback.onSkipToPrevious();
        }
    }

    @Implements(MediaPlayer.class)
    public static class PlayerShadow extends ShadowMediaPlayer {
        public PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            params = p;
        }

        // A device reports the target of a seek in progress
        @Implementation
        protected int getCurrentPosition() {
            return getPendingSeek() >= 0 ? getPendingSeek() : super.getCurrentPosition();
        }
    }
}
