/*
 * Lists every track from TrackDatabase in a RecyclerView and colors the row of the track that the
 * bound PlayerNotificationService is playing. onResume registers for the "Playing Status Changed"
 * broadcast, opens a fresh TrackDatabase, binds to the service, then reloads all tracks into a new
 * TrackAdapter. Each broadcast and each service connection only calls refreshList, so rows are
 * rebound against the service's current state. onPause unregisters and unbinds; onStop and
 * onDestroy repeat the unbind, and the bound flag limits it to once per bind. Row taps go through
 * TrackClickListener, which reads this fragment's service field.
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

public class PlaylistFragment extends Fragment implements ServiceConnection {

    /**
     * Replaced on each resume; the adapter opens and closes it once for every row it binds.
     */
    public TrackDatabase trackStore;

    public RecyclerView recyclerView;

    public TrackAdapter adapter;

    /**
     * Null until onServiceConnected and again after disconnection; row coloring and
     * TrackClickListener both check for null.
     */
    public PlayerNotificationService service;
    public boolean bound;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // register to event receiver
        if (getContext() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("Playing Status Changed");
            getContext().registerReceiver(receiver, filter);

            trackStore = new TrackDatabase(getContext());
            // bind to service
            Intent intent = new Intent(getContext(), PlayerNotificationService.class);
            // bindService returns whether the bind was accepted; storing that result keeps later
            // resumes from binding twice and tells unbindPlayerService there is something to
            // release.
            if (!bound && getContext() != null)
                bound = getContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        }

        // The database stays open only around this single read, so it is closed again before the
        // adapter reopens it row by row.
        trackStore.openDatabase();
        ArrayList<Track> tracks = trackStore.getAllTracks();
        trackStore.closeDatabase();

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        // A new adapter on each resume means the list shows the database as just read, not an
        // earlier snapshot.
        adapter = new TrackAdapter(tracks);
        recyclerView.setAdapter(adapter);

        refreshList();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindPlayerService();
    }

    /**
     * Only rebinds rows; the track list itself is not reloaded, so only highlight and download
     * state can change. adapter is null until the first onResume builds it.
     */
    public final void refreshList() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Refreshing after the cast lets rows bound before the connection pick up the
        // playing-track color.
        service = ((PlayerNotificationService.LocalBinder) binder).getService();
        bound = true;
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        unbindPlayerService();

        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindPlayerService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        bound = false;
    }

    /**
     * Shared by onPause, onStop and onDestroy; the bound check turns the later calls into no-ops.
     */
    public final void unbindPlayerService() {
        if (bound && getContext() != null) {
            getContext().unbindService(this);
            bound = false;
        }
    }

    /**
     * Binds each Track to a row; rows read playback state from the enclosing fragment's service
     * and download state from its trackStore.
     */
    public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {

        public ArrayList<Track> tracks;

        // owning fragment, read by TrackClickListener
        final PlaylistFragment fragment = PlaylistFragment.this;

        public TrackAdapter(ArrayList<Track> data) {
            tracks = data;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate the layout
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View itemView = layoutInflater.inflate(R.layout.player_list_item_tracks, parent, false);
            return new TrackViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            // get the data
            Track track = tracks.get(position);

            // Hidden on every bind, recycled rows included.
            holder.loadingView.setVisibility(View.INVISIBLE);

            // populate views
            holder.titleView.setText(track.getName());
            holder.categoryView.setText(track.getCategory());
            // Red marks the row whose id matches the service's current trackItem, and only once
            // the service is prepared and has a mediaPlayer; every other row is set white.
            if (service != null && service.prepared) {
                if (service.trackItem != null && service.trackItem.getId() == track.getId() && service.mediaPlayer != null) {
                    holder.titleView.setTextColor(Color.RED);
                } else {
                    holder.titleView.setTextColor(Color.WHITE);
                }
            }

            trackStore.openDatabase();
            // Looks the track up again by id in the database instead of using the row's object;
            // only a file name equal to "Download Complete" counts as downloaded.
            boolean downloaded = trackStore.getTrackById(track.getId()).getFileName().equals("Download Complete");
            trackStore.closeDatabase();

            if (downloaded) {
                // Item available for offline use
                holder.downloadedView.setVisibility(View.VISIBLE);
            } else {
                holder.downloadedView.setVisibility(View.INVISIBLE);
            }

            // onClick
            holder.cardView.setOnClickListener(new TrackClickListener(this, track));

        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }

        /**
         * Looks up the row's child views once per inflated layout, so binding reuses them without
         * more findViewById calls.
         */
        public class TrackViewHolder extends RecyclerView.ViewHolder {

            public ImageView coverView;
            public TextView titleView;
            public TextView categoryView;
            public CardView cardView;
            public ProgressBar loadingView;
            public ImageView downloadedView;


            public TrackViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.track_name);
                categoryView = (TextView) view.findViewById(R.id.track_category);
                cardView = (CardView) view.findViewById(R.id.track_layout);
                coverView = (ImageView) view.findViewById(R.id.track_cover);
                loadingView = (ProgressBar) view.findViewById(R.id.track_loading);
                downloadedView = (ImageView) view.findViewById(R.id.track_downloaded);
            }
        }
    }

}
