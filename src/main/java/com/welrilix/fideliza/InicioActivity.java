/*
 * Decides the first screen at launch by checking whether the local database holds any card: with
 * at least one it opens TarjetasActivity, otherwise BienvenidoActivity with HAYTARJETAS false. It
 * then finishes so Back does not return here.
 */
package com.welrilix.fideliza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrilix.entidades.Tarjeta;
import com.welrilix.utiles.DataBaseHelper;

/**
 * Lanzador: con alguna tarjeta guardada abre la lista de tarjetas; si no, la bienvenida.
 */
public class InicioActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        if (new Tarjeta(new DataBaseHelper(this)).Get().size() > 0) {
            intent = new Intent(this, TarjetasActivity.class);
        } else {
            intent = new Intent(this, BienvenidoActivity.class);
            intent.putExtra("HAYTARJETAS", false);
        }
        startActivity(intent);
        finish();
    }
}
