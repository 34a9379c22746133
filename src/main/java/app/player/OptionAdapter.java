/*
 * Binds the player's option menu rows, one checkbox per row, and gives each row a click handler.
 * The row's position decides which setting it shows, not the OptionInMenu item at that position: 0
 * is skip intro, 1 is auto next and 2 is playback speed. Each value is read from PlayerSettings at
 * bind time. The list passed in only sets the row count, so a two-item list shows just the first
 * two settings. Clicks go to OptionClickListener, which reaches back through the public listener
 * field.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.AppCompatCheckBox;

import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.item.OptionInMenu;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    public List<OptionInMenu> options;
    /**
     * Created from the adapter's context; every bind queries it again rather than caching values.
     */
    public PlayerSettings settings;

    /**
     * Marker type with no methods; OptionClickListener casts it to
     * PlayerActivity.OptionMenuListener, so any other implementation makes that cast throw.
     */
    public OptionListener listener;

    public OptionAdapter(Context context, List<OptionInMenu> options) {
        this.options = options;
        this.settings = new PlayerSettings(context);
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {

        public AppCompatCheckBox icon;

        public OptionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.option_icon);
        }
    }

    public interface OptionListener {
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false);
        return new OptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        switch (position) {
            case 0: //skip intro
                holder.icon.setButtonDrawable(R.drawable.button_skip_intro);
                holder.icon.setChecked(settings.isSkipIntro());
                // When the setting is on, the box is checked and the label takes the _off string;
                // when it is off, the label takes the _on string, the same choice OptionsPopup
                // makes.
                if(settings.isSkipIntro()) holder.icon.setText(R.string.skip_intro_off);
                else holder.icon.setText(R.string.skip_intro_on);
                break;
            case 1: //auto next
                holder.icon.setButtonDrawable(R.drawable.button_auto_next);
                holder.icon.setChecked(settings.isAutoNext());
                if (settings.isAutoNext()) holder.icon.setText(R.string.auto_next_off);
                else holder.icon.setText(R.string.auto_next_on);
                break;
            case 2: //player speed
                holder.icon.setButtonDrawable(R.drawable.button_speed);
                // Speed counts as on only above 1.0, e.g. a stored 1.5 checks the box while 1.0
                // leaves it unchecked.
                holder.icon.setChecked(settings.getPlayerSpeed() > 1.0f);
                if (settings.getPlayerSpeed() > 1.0f) holder.icon.setText(R.string.speed_off);
                else holder.icon.setText(R.string.speed_on);
                break;
            default:
                break;
        }

        // A new listener per bind captures this position and holder, so a recycled holder gets the
        // handler for its new row.
        holder.itemView.setOnClickListener(new OptionClickListener(this, position, holder));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
