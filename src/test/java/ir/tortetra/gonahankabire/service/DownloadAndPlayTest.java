/*
 * Robolectric tests that run the track list, player service and download service together. Tracks
 * are either marked downloaded through PlaybackShadows or served by a MockWebServer whose URL is
 * written into the Tracks table. The tests then tap list rows in MainActivity, or start
 * TrackDownloadService directly with a captured intent. Background download work is awaited by
 * polling while the main looper is drained. TrackDownloadService.downloadTask is static, so it is
 * shared between tests and cleared before each one.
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
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.PhoneCallListener;
import app.player.PlayerSettings;
import app.player.TrackDatabase;
import ir.tortetra.gonahankabire.PlaybackShadows;
import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackShadows.PlayerShadow.class)
public class DownloadAndPlayTest {
    Application app = RuntimeEnvironment.getApplication();
    MockWebServer server = new MockWebServer();
    PlayerNotificationService svc;
    MainActivity act;

    @Before
    public void setUp() {
        mediaInfo();
        // The field is static, so without this reset a task left by an earlier test would remain;
        // done() reads this field and would throw if no test started a task.
        TrackDownloadService.downloadTask = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Each statement opens and closes its own TrackDatabase, so the change is in the database
     * before the activity or service reads it.
     */
    void sql(String s) {
        TrackDatabase d = new TrackDatabase(app);
        d.openDatabase();
        d.database.execSQL(s);
        d.closeDatabase();
    }

    /**
     * MockWebServer answers queued responses in first-in order, whatever the path, so requests
     * must arrive in the order serve() was called. The id is concatenated into the SQL, and for
     * example serve(4, r) stores server.url("/t4") as track 4's url.
     */
    void serve(int id, MockResponse r) {
        server.enqueue(r);
        sql("update Tracks set url='" + server.url("/t" + id) + "' where id=" + id);
    }

    /**
     * The service is created before the activity, and the main looper is drained so that work
     * posted during setup has run before a row is tapped.
     */
    void open() {
        svc = service(app);
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Adapter position is id - 1, so this assumes the rows are in 1-based id order (tap(4) clicks
     * position 3). A row that has not been laid out gives a null view holder and a
     * NullPointerException.
     */
    void tap(int id) {
        RecyclerView rv = act.findViewById(R.id.fragment_tracks_recycler);
        rv.findViewHolderForAdapterPosition(id - 1).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call builds a new service instance, then delivers the intent with flags 0 and start id
     * 1.
     */
    ServiceController<TrackDownloadService> download(Intent i) {
        return Robolectric.buildService(TrackDownloadService.class, i).create().startCommand(0, 1);
    }

    /**
     * Drains the app's queue of started services and skips other services until a
     * TrackDownloadService intent appears. The intents it reads are consumed, so a later call sees
     * only newer starts; null means none was started.
     */
    Intent started() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(TrackDownloadService.class.getName())) return i;
        return null;
    }

    /**
     * Polls at most 500 times with 20 ms sleeps, about 10 s in all. Each pass idles the main
     * looper, so results that AsyncTask posts back to the main thread are delivered. The final
     * assert fails the test on timeout.
     */
    void await(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(c.getAsBoolean());
    }

    boolean done() {
        return TrackDownloadService.downloadTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * reduce keeps the last matching broadcast. get() throws if no "Download Status Changed"
     * broadcast was sent.
     */
    String lastResult() {
        return shadowOf(app).getBroadcastIntents().stream().filter(b -> b.getAction().equals("Download Status Changed"))
                .reduce((a, b) -> b).get().getStringExtra("resultString");
    }

    int pos() {
        return svc.mediaPlayer.getCurrentPosition();
    }

    @Test
    public void tapPlaysDownloadedTrack() throws Exception {
        PlaybackShadows.download(app, 2);
        PlayerSettings s = new PlayerSettings(app);
        // Track 2 is both the last saved track and the tapped one, and the test expects playback
        // 10 s before the saved 50000, at 40000 within 500 ms.
        s.savePosition(2, 50000);
        s.setSkipIntro(true);
        s.setPlayerSpeed(1.5f);
        open();
        tap(2);
        assertTrue(svc.isPlaying());
        assertEquals(2, svc.trackItem.getId());
        assertEquals(40000, pos(), 500);
        // The speed is read from the PlaybackParams that PlayerShadow recorded on the service's
        // player.
        assertEquals(1.5f, ((PlaybackShadows.PlayerShadow) Shadow.extract(svc.mediaPlayer)).params.getSpeed(), 0);
        assertNotNull(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        assertTrue(shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener() instanceof PhoneCallListener);
        // 210 is the player's foreground notification id; the download service uses 220 in the
        // later tests.
        assertEquals(210, shadowOf(svc).getLastForegroundNotificationId());
        Notification n = shadowOf(svc).getLastForegroundNotification();
        // While playing, action index 1 is expected to be labelled pause.
        assertEquals(app.getString(R.string.label_pause), n.actions[1].title);
    }

    @Test
    public void resumeOnlyForLastTrackAndSkipIntroExceptTrackOne() throws Exception {
        PlaybackShadows.download(app, 1, 3);
        PlayerSettings s = new PlayerSettings(app);
        s.savePosition(3, 60000);
        // Track 1 is saved last, so only it counts as the last track.
        s.savePosition(1, 30000);
        s.setSkipIntro(true);
        open();
        tap(1);
        // Track 1 resumes 10 s before its saved 30000, giving 20000; skip-intro does not apply to
        // track one.
        assertEquals(20000, pos(), 500);
        tap(3);
        // Track 3's saved 60000 is ignored because it is not the last track, and 34000 is expected
        // as its skip-intro start.
        assertEquals(34000, pos(), 500);
    }

    @Test
    public void downloadedWithoutFileIsRemarkedAndDownloaded() throws Exception {
        // Marks track 3 as complete in the database while no file for it exists on disk.
        sql("update Tracks set filename='Download Complete' where id=3");
        open();
        tap(3);
        assertEquals("Download Not Complete", marker(app, 3));
        assertEquals(3, started().getIntExtra("trackId", 0));
        assertFalse(svc.isPlaying());
    }

    @Test
    public void offlinePlaysDownloadedElseNetworkError() throws Exception {
        PlaybackShadows.download(app, 2);
        open();
        // With no active network info, the app sees itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(4);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        tap(2);
        assertTrue(svc.isPlaying());
    }

    @Test
    public void tapDownloadsTrackThenPlaysIt() throws Exception {
        byte[] data = new byte[20000];
        // One nonzero byte makes the byte comparison check the content, not only the length.
        data[7] = 7;
        serve(4, new MockResponse().setBody(new Buffer().write(data)));
        open();
        tap(4);
        Intent i = started();
        // The download service itself is not run by the tap; it is built here from the captured
        // intent.
        assertEquals("DownloadService: Start Service", i.getAction());
        TrackDownloadService d = download(i).get();
        assertEquals(220, shadowOf(d).getLastForegroundNotificationId());
        // Cancel is expected as action 0 of the download notification.
        assertEquals(app.getString(R.string.cancel), shadowOf(d).getLastForegroundNotification().actions[0].title);
        await(() -> svc.isPlaying());
        assertArrayEquals(data, Files.readAllBytes(app.getFileStreamPath("file4.mp3").toPath()));
        assertEquals("Download Complete", marker(app, 4));
        assertEquals("OK", lastResult());
        assertEquals(4, svc.trackItem.getId());
    }

    @Test
    public void httpErrorToastsAndMarksNotComplete() throws Exception {
        serve(5, new MockResponse().setResponseCode(404));
        // Started without open(), so svc stays null and only the download service's own effects
        // are checked.
        download(new Intent("DownloadService: Start Service").putExtra("trackId", 5));
        await(this::done);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Download Not Complete", marker(app, 5));
        assertEquals("Error", lastResult());
    }

    @Test
    public void queuedDownloadKeepsServiceAndItsOneWakeLock() throws Exception {
        serve(4, new MockResponse().setBody("a"));
        // Track 4's one-byte body finishes almost at once. Track 5's 20000 bytes at 2048 bytes per
        // 50 ms take about 10 chunks, roughly 500 ms, so the second download is still pending or
        // running when the first ends.
        serve(5, new MockResponse().setBody(new Buffer().write(new byte[20000])).throttleBody(2048, 50, TimeUnit.MILLISECONDS));
        ServiceController<TrackDownloadService> c = Robolectric.buildService(TrackDownloadService.class).create();
        // Read right after create() and before any start command, so it is the most recent wake
        // lock made by then. The test expects that same lock to be held across both downloads and
        // released after the last one.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        c.withIntent(new Intent("DownloadService: Start Service").putExtra("trackId", 4)).startCommand(0, 1);
        AsyncTask<?, ?, ?> first = TrackDownloadService.downloadTask;
        c.withIntent(new Intent("DownloadService: Start Service").putExtra("trackId", 5)).startCommand(0, 2);
        await(() -> first.getStatus() == AsyncTask.Status.FINISHED);
        // Finishing the first task must not stop the service while track 5 is queued.
        assertFalse(shadowOf(c.get()).isStoppedBySelf());
        assertTrue(lock.isHeld());
        await(this::done);
        assertEquals("Download Complete", marker(app, 5));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertFalse(lock.isHeld());
    }

    @Test
    public void runningDownloadRefusesAnotherAndCancelCleansUp() throws Exception {
        // 200000 bytes at 2048 bytes per 50 ms take about 98 chunks, near 5 s, which leaves time
        // to tap another row and cancel mid-transfer.
        serve(2, new MockResponse().setBody(new Buffer().write(new byte[200000])).throttleBody(2048, 50, TimeUnit.MILLISECONDS));
        open();
        tap(2);
        ServiceController<TrackDownloadService> c = download(started());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for reported progress and a non-empty partial file, so the cancel below hits a
        // download already writing data.
        await(() -> shadowOf(nm).getNotification(220) != null && shadowOf(nm).getNotification(220).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        File f = app.getFileStreamPath("file2.mp3");
        await(() -> f.length() > 0);
        tap(3);
        assertEquals(app.getString(R.string.download_single_file_msg), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // The stop intent uses start id 2 on the same service instance that runs the download.
        c.withIntent(new Intent("DownloadService: Stop Track Downloading")).startCommand(0, 2);
        await(this::done);
        assertFalse(f.exists());
        assertEquals(app.getString(R.string.download_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals("Cancel", lastResult());
        assertEquals("Download Not Complete", marker(app, 2));
        assertFalse(svc.isPlaying());
    }
}
