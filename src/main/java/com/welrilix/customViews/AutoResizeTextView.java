package com.welrilix.customViews;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One-line TextView that shrinks its text size (never above the one it was created with) so the
 * text fits its width.
 */
public class AutoResizeTextView extends TextView {

    private float _tamanoMaximo;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        _tamanoMaximo = getTextSize();
        setMaxLines(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajustar(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        ajustar(getWidth());
    }

    // Text width grows linearly with the size, so one measure at the maximum size is enough.
    private void ajustar(int ancho) {
        int disponible = ancho - getPaddingLeft() - getPaddingRight();
        if (_tamanoMaximo == 0 || disponible <= 0)
            return;

        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(_tamanoMaximo);
        float medida = paint.measureText(getText().toString());
        float tamano = medida > disponible ? _tamanoMaximo * disponible / medida : _tamanoMaximo;
        if (tamano != getTextSize())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, tamano);
    }
}
