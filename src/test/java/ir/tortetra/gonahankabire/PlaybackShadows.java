/*
 * The helpers go through the real TrackDatabase and the app's files, so the file name and marker
 * must match what the app itself reads. SessionShadow.callback is static state shared with
 * TransportShadow: transport calls reach whatever callback the last session set and throw if none
 * did, and the Resetter clears it between tests. The shadows act only in test classes that list
 * them in @Config.
 */
package ir.tortetra.gonahankabire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import app.player.TrackDatabase;
import ir.tortetra.gonahankabire.item.Track;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test-side shadows that play the system's part where Robolectric does not: a MediaController's
 * transport controls reach the session's callback, and a MediaPlayer keeps its playback params.
 * Also the shared track setup: downloaded tracks in the bundled database, 60 s media, bound service.
 */
public class PlaybackShadows {

    /**
     * Each id gets an empty private file "file<id>.mp3" and the "Download Complete" marker; one
     * open database serves the whole loop.
     */
    public static void download(Context c, int... ids) throws Exception {
        TrackDatabase db = new TrackDatabase(c);
        db.openDatabase();
        for (int id : ids) {
            c.openFileOutput("file" + id + ".mp3", 0).close();
            db.setFileName(id, "Download Complete");
        }
        db.closeDatabase();
    }

    /**
     * Reads afresh on each call, so the result reflects any change the app has made since.
     */
    public static Track track(Context c, int id) {
        TrackDatabase db = new TrackDatabase(c);
        db.openDatabase();
        Track t = db.getTrackById(id);
        db.closeDatabase();
        return t;
    }

    public static String marker(Context c, int id) {
        return track(c, id).getFileName();
    }

    /**
     * Advances the main looper clock by ms and runs the tasks that come due; idle(0) runs only
     * those already due.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void mediaInfo() {
        // Every data source reports 60000 ms with no preparation delay, which is where the
        // 60-second lengths in the screen tests come from.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    public static PlayerNotificationService service(Application app) {
        // Registering the created service's binder means any bindService from an activity or
        // fragment connects to this same instance, which the tests then drive directly.
        PlayerNotificationService s = Robolectric.buildService(PlayerNotificationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerNotificationService.class), s.onBind(null));
        return s;
    }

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
        /**
         * Stores the object the app passes in, so a speed the app sets reads back unchanged.
         */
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
            // Without a pending seek getPendingSeek is negative, and the shadow's own position is
            // used.
            return getPendingSeek() >= 0 ? getPendingSeek() : super.getCurrentPosition();
        }
    }
}
