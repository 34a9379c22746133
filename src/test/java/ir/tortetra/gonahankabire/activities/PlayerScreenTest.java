/*
 * Drives PlayerActivity against one real PlayerNotificationService that service() registers for
 * binding. setUp downloads tracks 1 to 3, starts track 1 and builds the activity; Robolectric only
 * records startService calls, so pump() hands the service's Intents to that instance by hand.
 * Controls are found by transition name or visible text, and positions are read from the shadowed
 * MediaPlayer, whose media is 60 s long.
 */
package ir.tortetra.gonahankabire.activities;

import static ir.tortetra.gonahankabire.PlaybackShadows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.tracks.PlaylistFragment;
import app.player.PlayerSettings;
import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadow.class, TransportShadow.class, PlayerShadow.class})
public class PlayerScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    PlayerNotificationService s;
    PlayerActivity a;

    @Before
    public void setUp() throws Exception {
        mediaInfo();
        s = service(app);
        download(app, 1, 2, 3);
        s.startTrack(track(app, 1));
        idle(0);
        a = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        idle(0);
        // Delivers the start Intents the activity sent while it was being set up.
        pump();
    }

    // Pulls every recorded service start in order, feeds those addressed to
    // PlayerNotificationService to s.onStartCommand, drops the rest, then idles so the broadcasts
    // and UI updates they post can run.
    void pump() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(PlayerNotificationService.class.getName()))
                s.onStartCommand(i, 0, 1);
        idle(0);
    }

    // Depth-first search that returns the first view, in child order, whose transition name or
    // TextView text equals key; it returns null when none matches, and click() then throws.
    static View find(View v, String key) {
        if (key.equals(v.getTransitionName()) || v instanceof TextView && key.contentEquals(((TextView) v).getText()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), key);
            if (f != null) return f;
        }
        return null;
    }

    void click(String key) {
        find(a.getWindow().getDecorView(), key).performClick();
        pump();
    }

    void seek(int ms) {
        s.seekToPosition(ms);
        idle(0);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void screenShowsTrackAndDrivesPlayer() {
        a = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        idle(0);
        assertEquals(s.trackItem.getName(), text(R.id.player_track_name));
        assertEquals(s.trackItem.getCategory(), text(R.id.player_track_category));
        click("play_pause");
        // Track 1 is playing after setUp, so the first toggle pauses it.
        assertFalse(s.isPlaying());
        seek(5000);
        idle(500);
        // The bar counts seconds: 60000 ms gives max 60, the 5000 ms seek gives 5, and the
        // remaining time is 60 - 5 = 55, shown with a leading "- "; idle(500) lets the periodic
        // refresh run.
        assertEquals(60, a.seekBar.getMax());
        assertEquals(5, a.seekBar.getProgress());
        assertEquals("00:00:05", text(R.id.player_time_current));
        assertEquals("- 00:00:55", text(R.id.player_time_elapsed));
        click("play_pause");
        assertTrue(s.isPlaying());
        a.seekBar.layout(0, 0, 1000, 40);
        // The middle of the track: the left padding plus half the width inside both paddings, so
        // the tap maps to progress 30 of 60, or 30000 ms.
        float x = a.seekBar.getPaddingLeft() + (1000 - a.seekBar.getPaddingLeft() - a.seekBar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        a.seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        a.seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 20, 0));
        idle(0);
        assertEquals(30000, s.mediaPlayer.getCurrentPosition());
        click("next");
        assertEquals(2, s.trackItem.getId());
        click("previous");
        assertEquals(1, s.trackItem.getId());
    }

    @Test
    public void tenSecondStepsStopAtTheEnds() {
        click("play_pause");
        String back = "\u06f1\u06f0 \u062b\u0627\u0646\u06cc\u0647 \u0639\u0642\u0628";
        String fwd = "\u06f1\u06f0 \u062b\u0627\u0646\u06cc\u0647 \u062c\u0644\u0648";
        seek(7000);
        click(back);
        // A step back from 7000 would pass 0, so the position stays at 7000 rather than clamping.
        assertEquals(7000, s.mediaPlayer.getCurrentPosition());
        click(fwd);
        assertEquals(17000, s.mediaPlayer.getCurrentPosition());
        click(back);
        assertEquals(7000, s.mediaPlayer.getCurrentPosition());
        seek(55000);
        click(fwd);
        // From 55000 a forward step would pass the 60000 ms end, so it is not applied.
        assertEquals(55000, s.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void playRecentResumesLastTrack() {
        idle(30000);
        click("play_pause");
        click("\u0622\u062e\u0631\u06cc\u0646 \u067e\u062e\u0634");
        assertTrue(s.isPlaying());
        // After 30 s of play and a pause, the recent-play control is expected to resume near 20000
        // ms, within 100 ms.
        assertEquals(20000, s.mediaPlayer.getCurrentPosition(), 100);
        a.onServiceDisconnected(null);
        // With the activity's connection dropped, the click must not fail, and track 1 stays
        // loaded.
        click("\u0622\u062e\u0631\u06cc\u0646 \u067e\u062e\u0634");
        assertEquals(1, s.trackItem.getId());
    }

    @Test
    public void screenFinishesOnBroadcastOrWithoutTrack() {
        app.sendBroadcast(new Intent("Finish PlayerActivity"));
        idle(0);
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        idle(0);
        // A status broadcast while the service holds no track must also finish the screen.
        s.trackItem = null;
        app.sendBroadcast(new Intent("Playing Status Changed"));
        idle(0);
        assertTrue(a.isFinishing());
    }

    RecyclerView options() {
        click("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a");
        // The options list lives in the latest popup window, not in the activity's view tree.
        RecyclerView rv = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_recycler);
        return lay(rv);
    }

    static RecyclerView lay(RecyclerView rv) {
        // Raw ints act as MeasureSpecs in UNSPECIFIED mode; laying out a 500 by 2000 box binds the
        // rows so findViewByPosition can return them.
        rv.measure(500, 0);
        rv.layout(0, 0, 500, 2000);
        return rv;
    }

    CheckBox row(RecyclerView rv, int i) {
        return (CheckBox) rv.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void optionsShowAndSaveSettings() {
        new PlayerSettings(app).setSkipIntro(true);
        RecyclerView rv = options();
        // The rows are skip intro, auto next and 1.5x speed; only the saved skip-intro setting
        // shows as checked.
        assertTrue(row(rv, 0).isChecked());
        assertFalse(row(rv, 1).isChecked());
        assertFalse(row(rv, 2).isChecked());
        shadowOf(app).clearBroadcastIntents();
        // One click saves 1.5, applies it to the player, closes the popup and broadcasts a status
        // change, so options() must reopen the list for each later click.
        row(rv, 2).performClick();
        assertEquals(1.5f, new PlayerSettings(app).getPlayerSpeed(), 0);
        assertEquals(1.5f, s.mediaPlayer.getPlaybackParams().getSpeed(), 0);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "Playing Status Changed".equals(i.getAction())));
        rv = options();
        assertTrue(row(rv, 2).isChecked());
        row(rv, 1).performClick();
        row(options(), 0).performClick();
        PlayerSettings p = new PlayerSettings(app);
        assertTrue(p.isAutoNext());
        assertFalse(p.isSkipIntro());
    }

    @Test
    public void pagesShowCoverThenPlaylist() {
        PlayerActivity.PlayerPagerAdapter pages = (PlayerActivity.PlayerPagerAdapter) a.viewPager.getAdapter();
        assertTrue(pages.fragments.get(0).isResumed());
        assertNotNull(find(a.getWindow().getDecorView(), "cover"));
        click("\u0641\u0647\u0631\u0633\u062a");
        // Idling 1000 ms lets the pager's scroll finish before its page is read.
        idle(1000);
        assertEquals(1, a.viewPager.getCurrentItem());
        RecyclerView list = lay(((PlaylistFragment) pages.fragments.get(1)).recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView name = row.findViewById(R.id.track_name);
            assertEquals(track(app, i + 1).getName(), name.getText().toString());
            assertEquals(track(app, i + 1).getCategory(), ((TextView) row.findViewById(R.id.track_category)).getText().toString());
            // Only the loaded track 1 is red, and the downloaded mark shows for tracks 1 to 3
            // only.
            assertEquals(i == 0 ? Color.RED : Color.WHITE, name.getCurrentTextColor());
            assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.track_downloaded).getVisibility());
        }
        list.getLayoutManager().findViewByPosition(2).performClick();
        idle(0);
        assertEquals(3, s.trackItem.getId());
        assertTrue(s.isPlaying());
        // The first back returns to page 0; only the second back finishes the screen.
        a.onBackPressed();
        idle(1000);
        assertEquals(0, a.viewPager.getCurrentItem());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
