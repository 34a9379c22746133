/*
 * Keeps PlayerActivity.onPlaylistPage in step with the ViewPager2: true only while page index 1 is
 * selected, false for any other index.
 */
package app.ui.pager;

import androidx.viewpager2.widget.ViewPager2;

import ir.tortetra.gonahankabire.activities.PlayerActivity;

/**
 * Updating activity playlist page bool
 */
public class PlayerPageListener extends ViewPager2.OnPageChangeCallback {
    public final PlayerActivity activity;

    public PlayerPageListener(PlayerActivity activity) { this.activity = activity; }

    @Override
    public void onPageSelected(int position) {
        activity.onPlaylistPage = position == 1;
    }
}
