/*
 * Shows one card's holder, number, description and platform, and colors the title bar with that
 * identity. The identity comes from setIdentidad when given and otherwise from the delegate's
 * active identity. Back asks the listener to close the fragment without reload.
 */
package com.welrilix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.Identidad;
import com.welrilix.listeners.IFragmentListener;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.utiles.AppFideliza;

/**
 * Datos de una tarjeta: titular, número, descripción y plataforma. Sin identidad dada muestra la
 * activa.
 */
public class DetalleTarjetaFragment extends Fragment {

    private IFragmentListener _listener;
    private Identidad _identidad;

    public void setListener(IFragmentListener listener) {
        _listener = listener;
    }

    public void setIdentidad(Identidad identidad) {
        _identidad = identidad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detalle_tarjeta, container, false);
        // The fallback is taken when the view is built, so without setIdentidad the screen shows
        // whichever identity is active at that moment.
        Identidad identidad = (_identidad != null) ? _identidad : AppFideliza.getInstance().getIdentidad();

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.detalle_tarjeta_titlebar);
        titleBar.setTitle("Tarjeta");
        titleBar.setMenuVisible(false);
        titleBar.setColor(identidad.getColor());
        titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                if (_listener != null)
                    _listener.closeFragment(DetalleTarjetaFragment.this, false);
            }
            @Override
            public void onMenu() {}
        });

        ((TextView) view.findViewById(R.id.detalle_tarjeta_nombre)).setText(identidad.getNombre());
        ((TextView) view.findViewById(R.id.detalle_tarjeta_numero)).setText(identidad.getTarjeta().getNumeroTarjeta());
        ((TextView) view.findViewById(R.id.detalle_tarjeta_descripcion)).setText(identidad.getTarjeta().getDescripcion());
        ((TextView) view.findViewById(R.id.detalle_tarjeta_plataforma)).setText(identidad.getPlataforma());
        return view;
    }
}
