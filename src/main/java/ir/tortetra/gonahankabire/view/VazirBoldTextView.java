/*
 * Shows text in a bold font from the app's assets; each constructor lets the superclass apply
 * attributes, then replaces the typeface with the asset font.
 */
package ir.tortetra.gonahankabire.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VazirBoldTextView extends AppCompatTextView {
    public VazirBoldTextView(Context context) {
        super(context);
        applyBoldFont(context);
    }
    public VazirBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont(context);
    }

    public VazirBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBoldFont(context);
    }

    /**
     * Final so subclasses cannot override it while the constructors are still running.
     */
    public final void applyBoldFont(Context context)
    {
        // Reads the font by asset path each time a view is built; the path is relative to the
        // assets folder.
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Sahel-Bold-FD.ttf");
        setTypeface(boldFont);
    }
}
