/*
 * Covers the welcome, about and main screens. Track setup goes through PlaybackShadows; service
 * Intents from MainActivity and its TracksFragment are only recorded, so tests read them with
 * next(true) and deliver one by hand only where the service's reaction is checked. Rows are
 * reached through the fragment's RecyclerView by adapter position.
 */
package ir.tortetra.gonahankabire.activities;

import static android.graphics.Color.*;
import static ir.tortetra.gonahankabire.PlaybackShadows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.player.PlayerSettings;
import app.tracks.TracksFragment;
import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadow.class, TransportShadow.class, PlayerShadow.class})
public class ScreensTest {
    // Title suffixes for tracks 1 to 5, in list order.
    static final String[] NAMES = {"اول", "دوم", "سوم", "چهارم", "پنجم"};
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity main;
    ActivityController<MainActivity> screen;
    PlayerNotificationService svc;

    Intent next(boolean service) {
        // Pops the next recorded service or activity start, or returns null when none is left.
        return service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
    }

    static void back(Activity a) {
        // Both halves are sent, down then up, as a real key press delivers them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    String text(Intent i) {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, i).setup().get();
        return ((TextView) a.findViewById(R.id.about_text)).getText().toString();
    }

    String asset(String name) throws Exception {
        // The expected about texts, read as UTF-8 and trimmed like the screen text.
        return new String(app.getAssets().open("texts/" + name + ".txt").readAllBytes(), "UTF-8").trim();
    }

    @Test
    public void welcomeButtonsOpenMainAndAboutScreens() throws Exception {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The content root's first child holds the three buttons: the main screen, then about with
        // the App text, then about with the Book text.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertEquals(MainActivity.class.getName(), next(false).getComponent().getClassName());
        for (int b = 1; b < 3; b++) {
            buttons.getChildAt(b).performClick();
            Intent i = next(false);
            assertEquals(AboutActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(asset(b == 1 ? "App" : "Book"), text(i).trim());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesWelcome() {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        back(a);
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The two-second window has run out, so this back only shows a second toast; the next one,
        // 1900 ms later, falls inside the window and finishes.
        idle(2000);
        back(a);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        idle(1900);
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutWithoutExtrasKeepsLayoutTextAndUnknownTypeShowsNothing() {
        // Without extras the layout's own text, the app name, stays; an unknown aboutType clears
        // it.
        assertEquals(app.getString(R.string.app_name), text(new Intent()));
        assertEquals("", text(new Intent().putExtra("aboutType", "Other")));
    }

    // Order matters: media info before the service exists, markers and files before the list is
    // built, and the service bound before the activity connects. Clearing the started services
    // leaves next(true) with only what the test itself triggers.
    void start(int... downloaded) throws Exception {
        mediaInfo();
        download(app, downloaded);
        svc = service(app);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        idle(0);
        shadowOf(app).clearStartedServices();
    }

    TracksFragment.TrackAdapter.TrackViewHolder row(int i) {
        TracksFragment f = (TracksFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Returns null for a row that is not laid out.
        return (TracksFragment.TrackAdapter.TrackViewHolder) f.recyclerView.findViewHolderForAdapterPosition(i);
    }

    void play(int i) {
        row(i).card.performClick();
        // Lets the loaded track's UI update run.
        idle(500);
    }

    static int icon(ImageView v) {
        // The resource id the drawable was created from, so icons compare as R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void trackListNumbersRowsMarksDownloadsAndLoadedTrack() throws Exception {
        start(2, 3);
        // A pause and resume must leave the fragment bound as a service connection.
        screen.pause().resume();
        idle(0);
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)));
        play(2);
        for (int i = 0; i < 5; i++) {
            TracksFragment.TrackAdapter.TrackViewHolder h = row(i);
            assertEquals("" + (i + 1), h.number.getText().toString());
            assertEquals("قسمت " + NAMES[i], h.title.getText().toString());
            assertEquals(i == 2 ? RED : BLACK, h.title.getCurrentTextColor());
            // Tracks 2 and 3 are downloaded (rows 1 and 2); row 2 is loaded, so it shows the play
            // icon and a red title, row 1 the downloaded icon, and the rest the download icon.
            assertEquals(i == 2 ? R.drawable.ic_play_arrow_white_24dp
                    : i == 1 ? R.drawable.ic_downloaded : R.drawable.ic_file_download, icon(h.downloadIcon));
        }
    }

    @Test
    public void longPressDeletesLoadedTrackAndStopsService() throws Exception {
        start(3);
        play(2);
        row(2).card.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(app.getFileStreamPath("file3.mp3").exists());
        // Deleting the loaded track removes its file, resets its marker and sends a stop Intent;
        // delivering that Intent makes the service stop itself.
        assertEquals("Download Not Complete", marker(app, 3));
        Intent stop = next(true);
        assertEquals(PlayerNotificationService.class.getName(), stop.getComponent().getClassName());
        svc.onStartCommand(stop, 0, 1);
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void deleteDialogOnlyForExistingFileAndNoStopForOtherTrack() throws Exception {
        start(1, 2, 4);
        app.deleteFile("file4.mp3");
        row(3).card.performLongClick();
        // Track 4 is marked downloaded but its file is gone, so no dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        row(0).card.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the file.
        assertTrue(app.getFileStreamPath("file1.mp3").exists());
        row(1).card.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(app.getFileStreamPath("file2.mp3").exists());
        assertEquals(R.drawable.ic_file_download, icon(row(1).downloadIcon));
        // Deleting a track that is not loaded sends no stop Intent.
        assertNull(next(true));
    }

    @Test
    public void bottomBarAppearsAfterPlayAndDrivesService() throws Exception {
        start(3);
        View bar = main.findViewById(R.id.main_controls);
        // The bar is hidden with nothing loaded and no saved track.
        assertEquals(View.GONE, bar.getVisibility());
        play(2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("قسمت سوم", main.nameView.getText().toString());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(main.playPauseView));
        // Max 60 is the 60000 ms media counted in seconds.
        assertEquals(60, main.progressBar.getMax());
        int[] ids = {R.id.main_btn_prev, R.id.main_btn_pause, R.id.main_btn_next};
        String[] actions = {"Previous", "Pause", "Next"};
        for (int b = 0; b < 3; b++) {
            main.findViewById(ids[b]).performClick();
            // The Intents are not delivered, so each button is checked on its own Intent and the
            // service state stays unchanged.
            assertEquals("MainActivity: " + actions[b], next(true).getAction());
        }
        bar.performClick();
        assertEquals(PlayerActivity.class.getName(), next(false).getComponent().getClassName());
    }

    @Test
    public void bottomBarShowsLastPlayedTrackIdleWithPlay() throws Exception {
        // A saved position for track 4 before start makes the bar show that track idle, with the
        // play icon, and its centre button send Play.
        new PlayerSettings(app).savePosition(4, 0);
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_controls).getVisibility());
        assertEquals("قسمت چهارم", main.nameView.getText().toString());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(main.playPauseView));
        main.findViewById(R.id.main_btn_pause).performClick();
        assertEquals("MainActivity: Play", next(true).getAction());
    }
}
