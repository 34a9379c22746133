package app.tracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import b.b.a.g_2;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.item.Track;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

/**
 * Long-press handler that offers to delete the audio file of a downloaded track.
 */
public class TrackLongClickListener implements View.OnLongClickListener {

    public final TracksFragment.TrackAdapter adapter;
    public final Track track;

    public TrackLongClickListener(TracksFragment.TrackAdapter adapter, Track track) {
        this.adapter = adapter;
        this.track = track;
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter.fragment.k() != null) {
            // Audio files sit in app-private storage named "file<id>.mp3", e.g. id 7 gives
            // "file7.mp3".
            String fileName = String.format("file%s.mp3", track.getId());
            // Checked once at long-press time. The dialog listener uses this captured value, even
            // if the file changes before the answer.
            boolean fileExists = adapter.fragment.k().getFileStreamPath(fileName).exists();

            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (fileExists) { //delete
                            adapter.fragment.k().deleteFile(fileName);
                            adapter.fragment.trackDb.open2();
                            // Resets the download flag so the list shows the download icon again.
                            adapter.fragment.trackDb.setFileName(track.getId(),
                                    "Download Not Complete");
                            adapter.fragment.trackDb.close2();
                            // Stops the player service only when the deleted file belongs to the
                            // track it has loaded.
                            if (adapter.fragment.playerService != null &&
                                    adapter.fragment.playerService.currentTrack != null &&
                                    adapter.fragment.playerService.currentTrack.getId()
                                            == track.getId()) {
                                Intent intent = new Intent(adapter.fragment.k(),
                                        PlayerNotificationService.class);
                                intent.setAction("SelfService: Stop PlayerNotificationService");
                                b.h.b.a_2.a(adapter.fragment.k(), intent);
                            }
                        }
                    }
                    // The broadcast is sent for either button, so the list refreshes whether or
                    // not anything was deleted.
                    Intent intent = new Intent();
                    intent.setAction("Playing Status Changed");
                    adapter.fragment.k().sendBroadcast(intent);
                }
            };

            if (adapter.fragment.k() != null) {
                // No dialog appears when the file is missing, but the long press is still
                // consumed.
                if (fileExists) {
                    g_2.a_2 builder = new g_2.a_2(adapter.fragment.k());
                    builder.a.h = adapter.fragment.a(R.string.delete_question);
                    builder.a.i = builder.a.a.getText(R.string.yes);
                    builder.a.k = dialogListener;
                    builder.a.c = R.drawable.ic_delete_forever_black_24dp;
                    builder.a.m = adapter.fragment.k().getDrawable(R.drawable.ic_close_black_24dp);
                    builder.a.j = adapter.fragment.k().getDrawable(R.drawable.ic_check_black_24dp);
                    builder.a.f = builder.a.a.getText(R.string.delete_audio);
                    builder.a.l = builder.a.a.getText(R.string.no);
                    builder.a.n = dialogListener;
                    builder.a().show();
                }
            }
        }
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }
}
