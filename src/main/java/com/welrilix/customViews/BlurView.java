/*
 * Redraws another view into a small offscreen bitmap one eighth of this view's size, then
 * stretches it over this view with bitmap filtering and lays a translucent black wash on top. The
 * bitmap and its canvas are cached between frames and rebuilt only when the reduced size changes.
 * Nothing is drawn until setBlurredView supplies a view and this view has a non-zero size, and
 * each draw copies the other view's current pixels.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a blurred, dimmed copy of another view as seen through this one. The blur is a downscale
 * followed by a filtered upscale. The blurred view must not contain this view.
 */
public class BlurView extends View {

    private static final int REDUCCION = 8;
    /**
     * Filled over the whole view after the stretched bitmap, darkening it by this colour's alpha.
     */
    private static final int OSCURECER = 0x66000000;

    private View _blurredView;
    private Bitmap _bitmap;
    private Canvas _canvas;
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _destino = new Rect();
    private final int[] _posicion = new int[2], _posicionBlurred = new int[2];

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBlurredView(View blurredView) {
        _blurredView = blurredView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_blurredView == null || getWidth() == 0 || getHeight() == 0)
            return;

        // A 1080 x 200 view gives a 135 x 25 bitmap; Math.max keeps each side at least 1 for views
        // narrower or shorter than 8 px.
        int ancho = Math.max(1, getWidth() / REDUCCION), alto = Math.max(1, getHeight() / REDUCCION);
        if (_bitmap == null || _bitmap.getWidth() != ancho || _bitmap.getHeight() != alto) {
            _bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
            _canvas = new Canvas(_bitmap);
        }
        // Clearing to white stops the previous frame showing through where the blurred view draws
        // nothing.
        _bitmap.eraseColor(Color.WHITE);

        // Draw the blurred view shifted by the distance between both views on screen.
        getLocationOnScreen(_posicion);
        _blurredView.getLocationOnScreen(_posicionBlurred);
        _canvas.save();
        _canvas.scale(1f / REDUCCION, 1f / REDUCCION);
        // The translate comes after the scale, so these offsets are in full-size pixels, and they
        // place the part of the blurred view that lies under this view at the bitmap's origin.
        _canvas.translate(_posicionBlurred[0] - _posicion[0] - _blurredView.getScrollX(),
                _posicionBlurred[1] - _posicion[1] - _blurredView.getScrollY());
        _blurredView.draw(_canvas);
        // Undoing the scale and translate is needed because the cached canvas is reused on the
        // next frame.
        _canvas.restore();

        _destino.set(0, 0, getWidth(), getHeight());
        // A null source rect takes the whole bitmap; the filter flag on _paint smooths the
        // eightfold upscale, and that smoothing is what blurs.
        canvas.drawBitmap(_bitmap, null, _destino, _paint);
        canvas.drawColor(OSCURECER);
    }
}
