/*
 * Shows a voucher's title, description, state and end date from the Bono set beforehand, then
 * requests that voucher from the server. The hosting activity is the request's listener, so it
 * must implement WSListener and handle "/fibonos/bono"; this fragment does not update its own
 * fields from the reply.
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
import com.welrilix.entidades.Bono;
import com.welrilix.listeners.IFragmentListener;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.services.WSLauncher;
import com.welrilix.services.WSListener;
import com.welrilix.utiles.AppFideliza;
import com.welrilix.utiles.Helpers;

import java.net.URLEncoder;

/**
 * Detalle de un bono. Al crearse pide el bono actualizado con "/fibonos/bono"; la respuesta la
 * recibe la actividad que lo aloja, que refresca el bono en su lista.
 */
public class DetalleBonoFragment extends Fragment {

    private IFragmentListener _listener;
    private Bono _bono;

    public void setListener(IFragmentListener listener) {
        _listener = listener;
    }

    /**
     * Must be called before onCreateView, which reads _bono directly.
     */
    public void setBono(Bono bono) {
        _bono = bono;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detalle_bono, container, false);
        AppFideliza delegate = AppFideliza.getInstance();

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.detalle_bono_titlebar);
        titleBar.setTitle("Bono");
        titleBar.setMenuVisible(false);
        titleBar.setColor(delegate.getIdentidad().getColor());
        titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                if (_listener != null)
                    _listener.closeFragment(DetalleBonoFragment.this, false);
            }
            @Override
            public void onMenu() {}
        });

        ((TextView) view.findViewById(R.id.detalle_bono_titulo)).setText(_bono.getTitulo());
        ((TextView) view.findViewById(R.id.detalle_bono_descripcion)).setText(_bono.getDescripcion());
        ((TextView) view.findViewById(R.id.detalle_bono_estado)).setText(_bono.getEstado());
        ((TextView) view.findViewById(R.id.detalle_bono_fechafin)).setText(Helpers.LocalDateString(_bono.getFechaFin()));

        try {
            // The token is URL-encoded and the id is formatted with %d, for example id 42 gives a
            // query ending in "&id=42".
            String s = String.format("token=%s&id=%d",
                    URLEncoder.encode(delegate.getIdentidad().getToken(), "UTF-8"), _bono.getId());
            // Sent each time the view is created, so recreating the fragment repeats the request;
            // failures are only printed, and the details shown stay as they are.
            new WSLauncher(getActivity(), (WSListener) getActivity()).sendGet("/fibonos/bono", s, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
