/*
 * Handles a tap on a player option row. It closes the menu dialog, copies the row's checkbox state
 * into the activity's settings, and broadcasts "Playing Status Changed" so receivers such as the
 * track list redraw. Nothing happens until the adapter's listener has been set.
 */
package app.player;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import ir.tortetra.gonahankabire.activities.PlayerActivity;

public class OptionClickListener implements View.OnClickListener {

    public final OptionAdapter adapter;
    public final int position;
    public final OptionAdapter.OptionViewHolder holder;

    public OptionClickListener(OptionAdapter adapter, int position, OptionAdapter.OptionViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The listener supplies both the dialog to close and the activity whose settings and
        // player service are changed.
        if (adapter.listener != null) {
            PlayerActivity.OptionMenuListener playerListener = (PlayerActivity.OptionMenuListener) adapter.listener;
            playerListener.dialog.dismiss();
            switch (position) {
                case 0: //skip intro
                    playerListener.activity.settings.setSkipIntro(holder.icon.isChecked());
                    break;
                case 1: //auto next
                    playerListener.activity.settings.setAutoNext(holder.icon.isChecked());
                    break;
                case 2:
                    // Playback speed needs PlaybackParams, available from Android M; OptionsPopup
                    // adds the speed row only from M onward too.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Checked maps to 1.5x and unchecked to 1.0x; the stored value is then
                        // read back and applied to the current player, if there is one, so playing
                        // audio changes speed at once.
                        if (holder.icon.isChecked())
                            playerListener.activity.settings.setPlayerSpeed(1.5f);
                        else playerListener.activity.settings.setPlayerSpeed(1.0f);
                        if (playerListener.activity.playerService.mediaPlayer != null)
                            playerListener.activity.playerService.mediaPlayer.setPlaybackParams
                                    (playerListener.activity.playerService.mediaPlayer.getPlaybackParams
                                            ().setSpeed(playerListener.activity.settings.getPlayerSpeed()));
                    }
                    break;
            }
            // Sent for every position, including ones the switch does not handle, after the dialog
            // is dismissed.
            Intent intent = new Intent();
            intent.setAction("Playing Status Changed");
            playerListener.activity.sendBroadcast(intent);
        }
    }
}
