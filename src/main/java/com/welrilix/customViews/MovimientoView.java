/*
 * Inflates the movement row layout into itself; setMovimiento fills date, number and amount, and a
 * click on the row passes the current movement to the listener if one is set.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Movimiento;
import com.welrilix.listeners.IOnClickMovimientoListener;
import com.welrilix.utiles.Helpers;

/**
 * One movement row: date, number and amount.
 */
public class MovimientoView extends RelativeLayout {

    private Movimiento _movimiento;
    private TextViewGravityLight _fecha, _numero, _importe;
    private IOnClickMovimientoListener _listener;

    public void setListener(IOnClickMovimientoListener listener){
        _listener = listener;
    }

    public MovimientoView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.custom_movimiento_view, this, true);
        _fecha = (TextViewGravityLight) findViewById(R.id.movimiento_view_fecha);
        _numero = (TextViewGravityLight) findViewById(R.id.movimiento_view_numero);
        _importe = (TextViewGravityLight) findViewById(R.id.movimiento_view_importe);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    // _movimiento is read at click time, so a click before setMovimiento passes
                    // null.
                    _listener.onClick(_movimiento);
                }
            }
        });
    }

    public void setMovimiento(Movimiento movimiento) {
        _movimiento = movimiento;
        // The raw date string goes through Helpers.LocalDateString before display.
        _fecha.setText(Helpers.LocalDateString(movimiento.getFecha()));
        _numero.setText(movimiento.getNumero());
        // String.format without a locale uses the default one, so 12.5 may show as "12.50 €" or
        // "12,50 €".
        _importe.setText(String.format("%.2f €", movimiento.getImporte()));
    }
}
