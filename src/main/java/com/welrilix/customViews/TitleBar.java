/*
 * Inflates the title bar layout into itself, finds the title text and the two buttons, and
 * forwards back and menu taps to an optional listener. setBackVisible and setMenuVisible hide a
 * button with INVISIBLE, so it still keeps its space in the layout. setColor replaces any
 * background the bar had, whether from XML or the default colour.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrilix.JADASH.R;
import com.welrilix.listeners.IOnTitleBarListener;

/**
 * Top bar with a title, a back button on the left and a menu button on the right. Both buttons
 * are visible until hidden.
 */
public class TitleBar extends RelativeLayout {

    private TextViewGravityLight _titulo;
    private ButtonGravityLight _back, _menu;
    private IOnTitleBarListener _listener;

    public void setListener(IOnTitleBarListener listener){
        _listener = listener;
    }

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true, the inflated views become children of this bar, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.custom_title_bar, this, true);
        // A background set in the caller's layout is kept.
        if (getBackground() == null)
            setBackgroundResource(R.color.titlebar_fondo);

        _titulo = (TextViewGravityLight) findViewById(R.id.titlebar_titulo);
        _back = (ButtonGravityLight) findViewById(R.id.titlebar_back);
        _menu = (ButtonGravityLight) findViewById(R.id.titlebar_menu);

        _back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    // The listener is read at tap time, so setListener may be called after
                    // construction.
                    _listener.onBack();
                }
            }
        });
        _menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onMenu();
                }
            }
        });
    }

    public void setTitle(String titulo) {
        _titulo.setText(titulo);
    }

    public void setBackVisible(boolean visible) {
        _back.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMenuVisible(boolean visible) {
        _menu.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }
}
