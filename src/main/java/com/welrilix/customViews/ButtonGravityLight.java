/*
 * Button subclass with no added behaviour; its three constructors pass straight to Button, so it
 * works from code and from XML with or without a default style.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Plain Button used across the layouts.
 */
public class ButtonGravityLight extends Button {

    public ButtonGravityLight(Context context) {
        super(context);
    }

    public ButtonGravityLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonGravityLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
