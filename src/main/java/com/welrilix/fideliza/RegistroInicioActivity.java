/*
 * Shows three buttons for the registration type. A tap opens RegistroDatosActivity with every
 * extra this screen received, plus the chosen type as an int. Back closes the screen, and onResume
 * records the view and marks this activity as current.
 */
package com.welrilix.fideliza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.eTipoRegistro;
import com.welrilix.listeners.IOnTitleBarListener;

/**
 * Elección del tipo de registro. Pasa a RegistroDatosActivity los datos de búsqueda recibidos
 * (PLATAFORMA, PLATAFORMANOMBRE, TIPOBUSQUEDA, VALOR) y el tipo elegido (TIPO).
 */
public class RegistroInicioActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_inicio);

        TitleBar titleBar = (TitleBar) findViewById(R.id.registro_inicio_titlebar);
        titleBar.setTitle("Registro");
        titleBar.setMenuVisible(false);
        titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onMenu() {}
        });

        // Mismo orden que eTipoRegistro: Empresa, Autonomo, Particular.
        int[] botones = { R.id.registro_inicio_empresa, R.id.registro_inicio_autonomo, R.id.registro_inicio_particular };
        for (int i = 0; i < botones.length; i++) {
            // The button's array index selects the enum constant by position, so reordering either
            // the array or the enum changes the type each button sends.
            final eTipoRegistro tipo = eTipoRegistro.values()[i];
            findViewById(botones[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegistroInicioActivity.this, RegistroDatosActivity.class);
                    // Copies every incoming extra unchanged; TIPO is the ordinal, for example 2
                    // for Particular.
                    intent.putExtras(getIntent());
                    intent.putExtra("TIPO", tipo.ordinal());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDelegate().trackScreenView("Registro Inicio");
        getDelegate().setCurrentActivity(this);
    }
}
