/*
 * Shows every track from TrackDatabase in a list and keeps the list in step with the player
 * service. The fragment binds PlayerNotificationService and keeps it once connected. onResume()
 * reloads all tracks into a new TrackAdapter and registers a receiver for "Playing Status
 * Changed", which the option menu and the long-press delete send; each such broadcast redraws all
 * rows. Each row shows a download icon read from the database at bind time and, while the service
 * has a prepared player, highlights the loaded track. onPause(), onStop() and onDestroy() all go
 * through unbindPlayerService().
 */
package app.tracks;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.TrackDatabase;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.item.Track;
import ir.tortetra.gonahankabire.service.PlayerNotificationService;

import java.util.ArrayList;
import java.util.Locale;

public class TracksFragment extends Fragment implements ServiceConnection {

    public TrackDatabase trackDb;
    public RecyclerView recyclerView;
    public TrackAdapter adapter;

    public PlayerNotificationService playerService;
    /**
     * Set from bindService()'s return value and by the connection callbacks; unbindPlayerService()
     * checks it, so unbindService() runs at most once per binding.
     */
    public boolean bound = false;

    /**
     * Adapter for the track rows, created in onResume() with the list loaded then; while binding
     * it reads the fragment's trackDb and playerService.
     */
    public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {

        // Owning fragment, reached by the item click listeners
        final TracksFragment fragment = TracksFragment.this;

        public ArrayList<Track> tracks;

        public TrackAdapter(ArrayList<Track> tracks) {
            this.tracks = tracks;
        }

        public class TrackViewHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public CardView card;
            public TextView number;
            public ImageView downloadIcon;
            public ProgressBar loadingBar;

            public TrackViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.track_name);
                card = view.findViewById(R.id.track_layout);
                number = view.findViewById(R.id.track_number);
                downloadIcon = view.findViewById(R.id.track_downloaded);
                loadingBar = view.findViewById(R.id.track_loading);
            }

        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(TracksFragment.this.getContext()).inflate(R.layout.list_item_track, parent, false);
            return new TrackViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            final Track track = tracks.get(position);
            holder.title.setText(track.getName());
            // Row numbers are the list position + 1, so they start at 1 and do not follow the track
            // id.
            holder.number.setText(String.format(Locale.getDefault(), "%d", position + 1));
            holder.loadingBar.setVisibility(View.INVISIBLE);

            // Download state is read fresh from the database on every bind rather than from the
            // Track in the list, so a filename change made after the list was loaded shows on the
            // next redraw.
            trackDb.openDatabase();
            // Only the exact value "Download Complete" counts as downloaded; any other value, such
            // as "Download Not Complete", shows the download icon.
            boolean downloaded = trackDb.getTrackById(track.getId()).getFileName().equals
                    ("Download Complete");
            trackDb.closeDatabase();

            if (downloaded) holder.downloadIcon.setImageResource(R.drawable.ic_downloaded);
            else holder.downloadIcon.setImageResource(R.drawable.ic_file_download);

            // Highlighting waits until the service is connected and reports prepared; before that
            // this block is skipped.
            if (playerService != null && playerService.prepared) {
                int color;
                // The track that is currently loaded in the player is highlighted
                if (playerService.trackItem != null && playerService.trackItem.getId() == track.getId()
                        && playerService.mediaPlayer != null) {
                    color = Color.RED;
                    holder.number.setTextColor(Color.RED);
                    holder.title.setTextColor(Color.RED);
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    // For the loaded track the play icon replaces the download icon set above and
                    // is tinted red by the color filter below.
                    holder.downloadIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
                else {
                    color = Color.BLACK;
                    holder.number.setTextColor(Color.BLACK);
                    holder.title.setTextColor(Color.BLACK);
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                // Other rows get a black tint, so a recycled row that last showed the highlighted
                // track loses its red.
                holder.downloadIcon.setColorFilter(color);
            }


            // Fresh listeners per bind carry this row's Track, because holders are reused for
            // other positions.
            holder.card.setOnClickListener(new TrackListClickListener(this, track));

            holder.card.setOnLongClickListener(new TrackLongClickListener(this, track));
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getActivity() is null nothing is set up, and trackDb stays null.
        if (getActivity() != null) {
            trackDb = new TrackDatabase(getContext());
            Intent bindIntent = new Intent(getContext(), PlayerNotificationService.class);
            // bindService() returns true when the bind is under way; onServiceConnected() delivers
            // the service later.
            if (!bound && getContext() != null)
                bound = getContext().bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracks, container, false);

        recyclerView = view.findViewById(R.id.fragment_tracks_recycler);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("Playing Status Changed");
            getContext().registerReceiver(receiver, intentFilter);
            // onPause() unbinds the service, so each resume binds it again
            if (!bound)
                bound = getContext().bindService(new Intent(getContext(), PlayerNotificationService.class), this, Context.BIND_AUTO_CREATE);
        }
        // The adapter is rebuilt from a fresh read of all tracks, so deletions and downloads made
        // elsewhere appear. The receiver registered above is unregistered in onPause(), so the two must
        // stay paired.
        trackDb.openDatabase();
        ArrayList<Track> tracks = trackDb.getAllTracks();
        trackDb.closeDatabase();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TrackAdapter(tracks);
        recyclerView.setAdapter(adapter);
        notifyAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onStop() and onDestroy() also call this; the bound check makes the repeated calls do nothing.
        unbindPlayerService();

        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindPlayerService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindPlayerService();
    }

    /**
     * Any broadcast with the "Playing Status Changed" action redraws every row, which re-reads
     * download state and the current-track highlight.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyAdapter();
        }
    };

    /**
     * Does nothing before onResume() has built an adapter, e.g. when the service connects first.
     */
    public final void notifyAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PlayerNotificationService.LocalBinder binder = (PlayerNotificationService.LocalBinder) service;
        // The binder is cast to the service's LocalBinder, so this works only for a service
        // running in the same process.
        playerService = binder.getService();
        bound = true;
        // Redraws so the highlight for the loaded track appears as soon as the service is known.
        notifyAdapter();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the connection to the service is lost, not on unbind; clearing the reference
        // makes clicks and highlighting skip the lost service.
        playerService = null;
        bound = false;
    }

    /**
     * Leaves playerService as it was; only the binding and the flag change.
     */
    public final void unbindPlayerService() {
        if (bound) {
            if (getContext() != null) {
                getContext().unbindService(this);
                // If getContext() is null, bound stays true so that a later call can still unbind.
                bound = false;
            }
        }
    }
}
