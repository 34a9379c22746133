/*
 * Offers to delete a track's downloaded audio on long press. The audio is looked up as
 * file<id>.mp3 in the app's private files directory, and the yes/no dialog appears only when that
 * file exists. Confirming deletes the file, marks the row's filename column as not downloaded, and
 * stops the player service if it has this track loaded. Either answer then broadcasts "Playing
 * Status Changed" so TracksFragment redraws its rows.
 */
package app.tracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.item.Track;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

public class TrackLongClickListener implements View.OnLongClickListener {

    public final TracksFragment.TrackAdapter adapter;
    public final Track track;

    public TrackLongClickListener(TracksFragment.TrackAdapter adapter, Track track) {
        this.adapter = adapter;
        this.track = track;
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter.fragment.getContext() != null) {
            // E.g. track id 12 gives "file12.mp3"; the existence check and the delete both use
            // this name, and the check's result is captured at the press, not when the dialog is
            // answered.
            String fileName = String.format("file%s.mp3", track.getId());
            boolean fileExists = adapter.fragment.getContext().getFileStreamPath(fileName).exists();

            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button shares this listener and goes straight to the broadcast.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (fileExists) { //delete
                            adapter.fragment.getContext().deleteFile(fileName);
                            // The database is opened and closed around the single update, as every
                            // TrackDatabase query and update needs.
                            adapter.fragment.trackDb.openDatabase();
                            adapter.fragment.trackDb.setFileName(track.getId(),
                                    "Download Not Complete");
                            adapter.fragment.trackDb.closeDatabase();
                            // Only the track loaded in the service is stopped; deleting another
                            // track's file leaves playback alone.
                            if (adapter.fragment.playerService != null &&
                                    adapter.fragment.playerService.trackItem != null &&
                                    adapter.fragment.playerService.trackItem.getId()
                                            == track.getId()) {
                                Intent intent = new Intent(adapter.fragment.getContext(),
                                        PlayerNotificationService.class);
                                // The stop is sent as an intent carrying this action to
                                // PlayerNotificationService; ContextCompat uses
                                // startForegroundService on Android O and later and startService
                                // before.
                                intent.setAction("SelfService: Stop PlayerNotificationService");
                                ContextCompat.startForegroundService(adapter.fragment.getContext(), intent);
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction("Playing Status Changed");
                    adapter.fragment.getContext().sendBroadcast(intent);
                }
            };

            if (adapter.fragment.getContext() != null) {
                if (fileExists) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getContext());
                    builder.setMessage(adapter.fragment.getString(R.string.delete_question));
                    builder.setPositiveButton(R.string.yes, dialogListener);
                    builder.setIcon(R.drawable.ic_delete_forever_black_24dp);
                    builder.setNegativeButtonIcon(adapter.fragment.getContext().getDrawable(R.drawable.ic_close_black_24dp));
                    builder.setPositiveButtonIcon(adapter.fragment.getContext().getDrawable(R.drawable.ic_check_black_24dp));
                    builder.setTitle(R.string.delete_audio);
                    builder.setNegativeButton(R.string.no, dialogListener);
                    builder.create().show();
                }
            }
        }
        // Returning true consumes the long press even when no dialog is shown, so the row's
        // ordinary click listener does not also fire.
        return true;
    }
}
