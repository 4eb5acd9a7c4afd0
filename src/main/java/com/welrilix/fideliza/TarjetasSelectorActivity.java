/*
 * Lists the cards found by an earlier search, taken from the delegate, as one TarjetaView each in
 * the selector layout. Tapping a card opens AgregarTarjetaActivity with its number; long taps do
 * nothing.
 */
package com.welrilix.fideliza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.welrilix.customViews.TarjetaView;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.listeners.IOnClickTarjetaListener;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.utiles.DataBaseHelper;

/**
 * Tarjetas encontradas en la búsqueda de la bienvenida; al elegir una se pide su acceso.
 */
public class TarjetasSelectorActivity extends AppActivity implements IOnClickTarjetaListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector);

        TitleBar titleBar = (TitleBar) findViewById(R.id.selector_titlebar);
        titleBar.setTitle("Tarjetas encontradas");
        titleBar.setMenuVisible(false);
        titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onMenu() {}
        });

        LinearLayout lista = (LinearLayout) findViewById(R.id.selector_lista);
        // Rows are built only in onCreate, so the list shows the results held at creation; an
        // empty result leaves the list blank.
        for (Tarjeta tarjeta : getDelegate().getTarjetasEncontradas()) {
            TarjetaView vista = new TarjetaView(this);
            vista.setTarjeta(tarjeta);
            vista.setListener(this);
            lista.addView(vista);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDelegate().trackScreenView("Tarjetas Encontradas");
        getDelegate().setCurrentActivity(this);
    }

    @Override
    public void onClick(Tarjeta tarjeta, TarjetaView view) {
        Intent intent = new Intent(this, AgregarTarjetaActivity.class);
        intent.putExtra("NUMERO", tarjeta.getNumeroTarjeta());
        // Queried from the database at tap time; false when no card is stored yet, true once at
        // least one exists.
        intent.putExtra("HAYTARJETAS", new Tarjeta(new DataBaseHelper(this)).Get().size() > 0);
        startActivity(intent);
    }

    @Override
    public void onLongClick(Tarjeta tarjeta) {}
}
