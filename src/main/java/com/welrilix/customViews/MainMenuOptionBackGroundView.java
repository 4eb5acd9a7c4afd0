/*
 * Draws on each pass a circle centred in the view, as wide as the shorter side, in the colour of
 * the current AppFideliza identity, read at draw time so a redraw after the identity changes picks
 * up the new colour.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welrilix.utiles.AppFideliza;

/**
 * Filled circle in the current identity's colour, behind a menu option's icon.
 */
public class MainMenuOptionBackGroundView extends View {

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MainMenuOptionBackGroundView(Context context) {
        super(context);
    }

    public MainMenuOptionBackGroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainMenuOptionBackGroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        _paint.setColor(AppFideliza.getInstance().getIdentidad().getColor());
        // A 120 x 80 px view gets a circle of radius 40 centred at (60, 40).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, _paint);
    }
}
