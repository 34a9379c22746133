/*
 * Robolectric tests of PlayerNotificationService without any activity. Each test creates the
 * service, starts tracks directly and feeds it control inputs: notification actions, the delete
 * intent, completion and error, audio-focus changes, the noisy broadcast and call states. It then
 * checks the playing state, the current track, saved settings and prompt notifications.
 * Notification taps are replayed by taking the Intent saved in an action's PendingIntent and
 * passing it straight to onStartCommand.
 */
package ir.tortetra.gonahankabire.service;

import static ir.tortetra.gonahankabire.PlaybackShadows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import app.player.PlayerSettings;
import ir.tortetra.gonahankabire.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadow.class, TransportShadow.class, PlayerShadow.class})
public class PlaybackControlsTest {
    Application app = RuntimeEnvironment.getApplication();
    PlayerNotificationService s;
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        mediaInfo();
        // A fresh service per test; PlaybackShadows' mediaInfo() is called first, before the
        // service exists.
        s = Robolectric.buildService(PlayerNotificationService.class).create().get();
    }

    void play(int id) {
        s.startTrack(track(app, id));
        idle(0);
    }

    // Calls onStartCommand directly instead of starting the service through the app, so the start
    // id is always 1.
    void send(Intent i) {
        s.onStartCommand(i, 0, 1);
        idle(0);
    }

    // As the assertions use them, action 0 is previous, 1 is play/pause and 2 is next.
    void tap(Notification n, int action) {
        send(shadowOf(n.actions[action].actionIntent).getSavedIntent());
    }

    // Uses the current foreground notification, so a track must already have been started.
    void tap(int action) {
        tap(shadowOf(s).getLastForegroundNotification(), action);
    }

    @Test
    public void notificationButtonsDriveThePlayer() throws Exception {
        download(app, 1, 2);
        play(1);
        tap(1);
        assertFalse(s.isPlaying());
        tap(1);
        assertTrue(s.isPlaying());
        tap(2);
        assertEquals(2, s.trackItem.getId());
        assertTrue(s.isPlaying());
        tap(0);
        assertEquals(1, s.trackItem.getId());
        assertTrue(s.isPlaying());
    }

    @Test
    public void pauseSavesPositionAndDismissStopsService() throws Exception {
        download(app, 1);
        play(1);
        idle(20000);
        tap(1);
        PlayerSettings p = new PlayerSettings(app);
        assertEquals(1, p.getLastTrackId());
        // The pause stored track 1's position as 20000 under "lastTrackIdPos".
        assertEquals(20000, p.prefs.getLong("lastTrackIdPos", 0));
        // The track's saved state is expected 10 s earlier than the paused position, at 10000, and
        // replaying starts there.
        assertEquals(10000, track(app, 1).getState());
        play(1);
        assertEquals(10000, s.mediaPlayer.getCurrentPosition());
        // Sends the notification's delete intent, as when the notification is dismissed.
        send(shadowOf(shadowOf(s).getLastForegroundNotification().deleteIntent).getSavedIntent());
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "Finish PlayerActivity".equals(i.getAction())));
    }

    @Test
    public void missingNextOrPreviousFileAsksForDownload() throws Exception {
        download(app, 2);
        play(2);
        tap(0);
        assertEquals(app.getString(R.string.download_file), ShadowToast.getTextOfLatestToast());
        assertEquals(2, s.trackItem.getId());
        tap(2);
        // With track 3 not downloaded, next shows prompt notification 121 with two actions instead
        // of changing track.
        Notification prompt = shadowOf(nm).getNotification(121);
        assertEquals(2, prompt.actions.length);
        tap(prompt, 0);
        assertNull(shadowOf(nm).getNotification(121));
        tap(2);
        // Action 1 of the prompt is expected to clear it and start TrackDownloadService for track
        // 3.
        tap(shadowOf(nm).getNotification(121), 1);
        assertNull(shadowOf(nm).getNotification(121));
        Intent dl = shadowOf(app).getNextStartedService();
        assertEquals(TrackDownloadService.class.getName(), dl.getComponent().getClassName());
        assertEquals(3, dl.getIntExtra("trackId", 0));
    }

    @Test
    public void completionFollowsAutoNext() throws Exception {
        download(app, 1);
        play(1);
        // 61000 ms is expected to pass the track's end. With auto-next off, the service stays on
        // track 1 and shows prompt 121.
        idle(61000);
        assertEquals(1, s.trackItem.getId());
        assertNotNull(shadowOf(nm).getNotification(121));
        new PlayerSettings(app).setAutoNext(true);
        download(app, 2);
        play(1);
        idle(61000);
        assertEquals(2, s.trackItem.getId());
        assertTrue(s.isPlaying());
        download(app, 3, 5);
        // Tracks 3 and 5 are downloaded, and completion of track 5 is expected to leave it stopped
        // on 5.
        play(5);
        idle(61000);
        assertEquals(5, s.trackItem.getId());
        assertFalse(s.isPlaying());
        play(2);
        // A player error keeps the current track and stops playback.
        shadowOf(s.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(0);
        assertEquals(2, s.trackItem.getId());
        assertFalse(s.isPlaying());
    }

    @Test
    public void audioFocusAndNoisyPause() throws Exception {
        download(app, 1);
        play(1);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener l = shadowOf(am).getLastAudioFocusRequest().listener;
        ShadowMediaPlayer mp = shadowOf(s.mediaPlayer);
        l.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        float gain = mp.getLeftVolume();
        l.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking must lower the left volume below the gain level without pausing.
        assertTrue(mp.getLeftVolume() > 0 && mp.getLeftVolume() < gain);
        assertTrue(s.isPlaying());
        l.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(s.isPlaying());
        // Resumes playback, so the noisy broadcast below has something to pause.
        tap(1);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertFalse(s.isPlaying());
    }

    @Test
    public void callPausesAndItsEndResumes() throws Exception {
        download(app, 1);
        play(1);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(s.isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(s.isPlaying());
        tap(1);
        // After a user pause, a call ending must not resume.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(s.isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ring followed by idle while already paused must not resume either.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(s.isPlaying());
    }
}
