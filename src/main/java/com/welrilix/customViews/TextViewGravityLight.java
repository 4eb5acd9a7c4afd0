/*
 * TextView subclass adding no behaviour; its constructors only forward to TextView so it can be
 * built in code or inflated from XML with or without a default style.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain TextView used across the layouts.
 */
public class TextViewGravityLight extends TextView {

    public TextViewGravityLight(Context context) {
        super(context);
    }

    public TextViewGravityLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewGravityLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
