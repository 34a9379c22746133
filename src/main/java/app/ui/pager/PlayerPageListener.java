package app.ui.pager;

import androidx.viewpager2.widget.ViewPager2;

import ir.tortetra.gonahankabire.activities.PlayerActivity;

/**
 * Updating activity playlist page bool
 */
public class PlayerPageListener extends ViewPager2.g_2 {
    public final PlayerActivity activity;

    public PlayerPageListener(PlayerActivity activity) { this.activity = activity; }

    @Override
    public void b(int state) {
        activity.onPlaylistPage = state == ViewPager2.SCROLL_STATE_DRAGGING;
    }
}
