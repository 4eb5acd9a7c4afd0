/*
 * Vertical layout whose first child is the inflated platform header, with card rows appended below
 * it. setPlataforma names the header and colours it from the platform's colour string, with a
 * resource colour as fallback. setTarjetas appends one TarjetaView per card and keeps each in
 * _tarjetaViews, so a second call adds another set rather than replacing the first.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Plataforma;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.listeners.IOnClickTarjetaListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A platform's header in its colour followed by one TarjetaView per card.
 */
public class PlataformaView extends LinearLayout {

    private Context _context;
    private TextViewGravityLight _nombre;
    private IOnClickTarjetaListener _listener;
    private ArrayList<TarjetaView> _tarjetaViews = new ArrayList<>();

    public void setListener(IOnClickTarjetaListener listener){
        _listener = listener;
    }

    public PlataformaView(Context context) {
        super(context);
        _context = context;
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.custom_plataforma_view, this, true);
        _nombre = (TextViewGravityLight) findViewById(R.id.plataforma_view_nombre);
    }

    public void setPlataforma(Plataforma plataforma) {
        _nombre.setText(plataforma.getNombre());
        int color;
        try {
            // A string such as "#1E88E5" parses directly; anything that throws takes the resource
            // colour below.
            color = Color.parseColor(plataforma.getColor());
        } catch (Exception e) {
            // Missing or malformed colour.
            color = getResources().getColor(R.color.plataforma_fondo);
        }
        _nombre.setBackgroundColor(color);
    }

    /**
     * A null listener means the one given to setListener.
     */
    public void setTarjetas(List<Tarjeta> tarjetas, IOnClickTarjetaListener listener) {
        for (Tarjeta t : tarjetas) {
            TarjetaView vista = new TarjetaView(_context);
            vista.setTarjeta(t);
            // The listener is chosen when each card view is created, so a later setListener does
            // not reach card views already added.
            vista.setListener(listener != null ? listener : _listener);
            addView(vista);
            // _tarjetaViews keeps the same order as the card views added to the layout.
            _tarjetaViews.add(vista);
        }
    }

    public ArrayList<TarjetaView> getTarjetaViews() {
        return _tarjetaViews;
    }
}
