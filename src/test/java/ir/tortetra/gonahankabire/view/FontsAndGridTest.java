/*
 * Robolectric checks that custom text views in the app's layouts carry the Sahel font assets,
 * regular or bold, and that RtlGridLayoutManager places the first grid column on the right. Views
 * are inflated with a real FirstActivity as context, and fonts are compared with freshly loaded
 * asset typefaces.
 */
package ir.tortetra.gonahankabire.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ir.tortetra.gonahankabire.R;
import ir.tortetra.gonahankabire.activities.FirstActivity;
import ir.tortetra.gonahankabire.helper.RtlGridLayoutManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontsAndGridTest {
    /**
     * A new activity is set up for each test instance.
     */
    final Activity act = Robolectric.buildActivity(FirstActivity.class).setup().get();

    View inflate(int layout) {
        return LayoutInflater.from(act).inflate(layout, null);
    }

    void hasFont(View v, Class<?> type, boolean bold) {
        // The exact class is required, so a subclass or a plain TextView fails.
        assertEquals(type, v.getClass());
        Typeface tf = ((TextView) v).getTypeface();
        assertEquals(font(bold), tf);
        // Also requires that the other weight does not compare equal, which would otherwise make
        // the first check meaningless.
        assertNotEquals(font(!bold), tf);
    }

    Typeface font(boolean bold) {
        return Typeface.createFromAsset(act.getAssets(), bold ? "fonts/Sahel-Bold-FD.ttf" : "fonts/Sahel-FD.ttf");
    }

    @Test
    public void vazirViewsInAppLayoutsApplyTheirFonts() {
        hasFont(inflate(R.layout.activity_splash), VazirBoldTextView.class, true);
        hasFont(((ViewGroup) inflate(R.layout.activity_first)).getChildAt(0), VazirBoldButton.class, true);
        hasFont(inflate(R.layout.list_item_track).findViewById(R.id.track_name), VazirTextView.class, false);
        hasFont(inflate(R.layout.item_option), VazirCheckBox.class, false);
    }

    @Test
    public void rtlGridLaysItemsOutRightToLeft() {
        RecyclerView rv = new RecyclerView(act);
        RtlGridLayoutManager grid = new RtlGridLayoutManager(act, null, 0, 0);
        grid.setSpanCount(2);
        rv.setLayoutManager(grid);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                View v = new View(act);
                // -1 is MATCH_PARENT; with 2 spans each cell is half the width.
                v.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
                return new RecyclerView.ViewHolder(v) {};
            }

            public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {}

            public int getItemCount() {
                return 4;
            }
        });
        // At 400 px wide and 2 spans, each column is 200 px, so four items form two rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 400, 400);
        View first = grid.findViewByPosition(0), second = grid.findViewByPosition(1);
        // Position 0 is in the right column, starting at 200; position 1 is in the left one at 0,
        // on the same row.
        assertEquals(200, first.getLeft());
        assertEquals(0, second.getLeft());
        assertEquals(first.getTop(), second.getTop());
    }
}
