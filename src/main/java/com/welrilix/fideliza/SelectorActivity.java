/*
 * Abstract base for list screens. onCreate inflates the selector layout, hides the menu button,
 * colors the bar with the active identity and closes on back. Subclasses fill the list through
 * getList, set the title through getTitleBar and implement the WSListener callbacks.
 */
package com.welrilix.fideliza;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.welrilix.customViews.TitleBar;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.services.WSListener;

/**
 * Pantalla de listado: barra de título con atrás y una lista vertical desplazable.
 */
public abstract class SelectorActivity extends AppActivity implements WSListener {

    private TitleBar _titleBar;
    private LinearLayout _lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector);

        _lista = (LinearLayout) findViewById(R.id.selector_lista);
        _titleBar = (TitleBar) findViewById(R.id.selector_titlebar);
        _titleBar.setMenuVisible(false);
        _titleBar.setColor(getDelegate().getIdentidad().getColor());
        _titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onMenu() {}
        });
    }

    public TitleBar getTitleBar() {
        return _titleBar;
    }

    public LinearLayout getList() {
        return _lista;
    }
}
