/*
 * Destination picker for point transfers. setTarjetasArray turns a JSON array into name and number
 * rows, and onCreateView shows them in a two-line list. A tap first gives the row to the
 * ITarjetaTraspasoListener and then asks the IFragmentListener to close this fragment, so the
 * receiver gets the choice before the list goes away. Both listeners are optional.
 */
package com.welrilix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.TitleBar;
import com.welrilix.listeners.IFragmentListener;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.utiles.AppFideliza;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lista de tarjetas destino ({Nombre, Numero}); la elegida se comunica al listener de tarjeta y la
 * lista se cierra.
 */
public class FragmentTarjetasTraspaso extends Fragment {

    /**
     * Receives the chosen row's Nombre and Numero, either of which may be an empty string.
     */
    public interface ITarjetaTraspasoListener {
        void tarjetaSeleccionada(String nombre, String numeroTarjeta);
    }

    private IFragmentListener _listener;
    private ITarjetaTraspasoListener _tarjetaListener;
    /**
     * The adapter is given this same list object, so the view shows whatever it holds when
     * onCreateView runs.
     */
    private ArrayList<HashMap<String, String>> _tarjetas = new ArrayList<>();

    public void setListener(IFragmentListener listener) {
        _listener = listener;
    }

    public void setTarjetaListener(ITarjetaTraspasoListener tarjetaListener) {
        _tarjetaListener = tarjetaListener;
    }

    public void setTarjetasArray(JSONArray tarjetas) {
        // Clearing first makes each call replace the rows instead of appending to them.
        _tarjetas.clear();
        for (int i = 0; i < tarjetas.length(); i++) {
            JSONObject o = tarjetas.optJSONObject(i);
            HashMap<String, String> fila = new HashMap<>();
            // Missing keys become empty strings; for example, {"Nombre":"X"} gives Numero "".
            fila.put("Nombre", o.optString("Nombre", ""));
            fila.put("Numero", o.optString("Numero", ""));
            _tarjetas.add(fila);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tarjetas_traspaso, container, false);

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.tarjetas_traspaso_titlebar);
        titleBar.setTitle("Elija destinatario");
        titleBar.setMenuVisible(false);
        titleBar.setColor(AppFideliza.getInstance().getIdentidad().getColor());
        titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                if (_listener != null)
                    _listener.closeFragment(FragmentTarjetasTraspaso.this, false);
            }
            @Override
            public void onMenu() {}
        });

        ListView lista = (ListView) view.findViewById(R.id.tarjetas_traspaso_lista);
        lista.setAdapter(new SimpleAdapter(getActivity(), _tarjetas, android.R.layout.simple_list_item_2,
                new String[] { "Nombre", "Numero" }, new int[] { android.R.id.text1, android.R.id.text2 }));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes _tarjetas directly, because the adapter maps rows one to
                // one onto that list.
                if (_tarjetaListener != null)
                    _tarjetaListener.tarjetaSeleccionada(_tarjetas.get(position).get("Nombre"), _tarjetas.get(position).get("Numero"));
                if (_listener != null)
                    _listener.closeFragment(FragmentTarjetasTraspaso.this, false);
            }
        });
        return view;
    }
}
