/*
 * Lists the active identity's associates as two-line rows of name and address. The title depends
 * on the subscription restriction, and back asks the listener to close the fragment without
 * reload. setContext must be called before the view is created, because both the restriction
 * lookup and the adapter use that context rather than getActivity().
 */
package com.welrilix.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.Asociado;
import com.welrilix.entidades.Identidad;
import com.welrilix.listeners.IFragmentListener;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.utiles.AppFideliza;
import com.welrilix.utiles.Helpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lista de asociados (o comercios) de la identidad activa: nombre y dirección.
 */
public class AsociadosFragment extends Fragment {

    /**
     * May remain null, and then back does nothing.
     */
    private IFragmentListener _listener;
    private Context _context;

    public void setListener(IFragmentListener listener) {
        _listener = listener;
    }

    public void setContext(Context context) {
        _context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_asociados, container, false);
        Identidad identidad = AppFideliza.getInstance().getIdentidad();

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.asociados_titlebar);
        // Same wording as the drawer entry.
        titleBar.setTitle(Helpers.RestriccionSuscripcion(_context).equals("servicioscolabora") ? "Asociados" : "Comercios");
        titleBar.setMenuVisible(false);
        titleBar.setColor(identidad.getColor());
        titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                if (_listener != null)
                    _listener.closeFragment(AsociadosFragment.this, false);
            }
            @Override
            public void onMenu() {}
        });

        // Rows are copied from the identity when the view is created; a null associate list
        // produces an empty list instead of an error.
        ArrayList<HashMap<String, String>> filas = new ArrayList<>();
        if (identidad.getAsociados() != null) {
            for (Asociado asociado : identidad.getAsociados()) {
                HashMap<String, String> fila = new HashMap<>();
                fila.put("Nombre", asociado.getNombre());
                fila.put("Direccion", asociado.getDireccion());
                filas.add(fila);
            }
        }
        ((ListView) view.findViewById(R.id.asociados_lista)).setAdapter(new SimpleAdapter(_context, filas,
                android.R.layout.simple_list_item_2, new String[] { "Nombre", "Direccion" },
                new int[] { android.R.id.text1, android.R.id.text2 }));
        return view;
    }
}
