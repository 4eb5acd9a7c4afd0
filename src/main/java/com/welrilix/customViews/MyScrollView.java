/*
 * ScrollView that, after its own handling, passes each scroll offset change and itself to an
 * optional listener.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.welrilix.listeners.OnScrollViewListener;

/**
 * ScrollView that reports every scroll change to its listener.
 */
public class MyScrollView extends ScrollView {

    private OnScrollViewListener _listener;

    public void setListener(OnScrollViewListener listener){
        _listener = listener;
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (_listener != null) {
            // Offsets go out as new left, new top, old left, old top; passing this lets one
            // listener serve several scroll views.
            _listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
