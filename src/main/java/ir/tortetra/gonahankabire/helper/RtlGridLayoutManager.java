package ir.tortetra.gonahankabire.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager whose only change is that isLayoutRTL() always returns true.
 */
public class RtlGridLayoutManager extends GridLayoutManager
{
    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    public boolean isLayoutRTL()
    {
        return true;
    }
}
