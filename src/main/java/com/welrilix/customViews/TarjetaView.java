/*
 * Shows one saved card and routes clicks and long clicks to an optional listener. setTarjeta fills
 * the description and number; the badge is set only by checkNotifications, which needs setTarjeta
 * first and looks up AppFideliza's notifications by the card's platform name. A short click passes
 * both the card and this view, and a long click passes only the card.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Notificacion;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.listeners.IOnClickTarjetaListener;
import com.welrilix.utiles.AppFideliza;

/**
 * One saved card: description, number and a badge with its pending voucher count.
 */
public class TarjetaView extends RelativeLayout {

    private Tarjeta _tarjeta;
    private TextViewGravityLight _descripcion, _numero, _notificaciones;
    private IOnClickTarjetaListener _listener;

    public void setListener(IOnClickTarjetaListener listener){
        _listener = listener;
    }

    public TarjetaView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.custom_tarjeta_view, this, true);
        _descripcion = (TextViewGravityLight) findViewById(R.id.tarjeta_view_descripcion);
        _numero = (TextViewGravityLight) findViewById(R.id.tarjeta_view_numero);
        _notificaciones = (TextViewGravityLight) findViewById(R.id.tarjeta_view_notificaciones);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    // TarjetaView.this is needed because plain this here would be the anonymous
                    // listener.
                    _listener.onClick(_tarjeta, TarjetaView.this);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (_listener != null) {
                    _listener.onLongClick(_tarjeta);
                }
                // Returning true consumes the long press even without a listener, so the same
                // press does not also fire a click.
                return true;
            }
        });
    }

    public Tarjeta getTarjeta() {
        return _tarjeta;
    }

    public void setTarjeta(Tarjeta tarjeta) {
        _tarjeta = tarjeta;
        _descripcion.setText(tarjeta.getDescripcion());
        _numero.setText(tarjeta.getNumeroTarjeta());
    }

    /**
     * Same rule as MainMenuOptionView.setNotificaciones: a "Bono" notification of the card's
     * platform that lists this card's number.
     */
    public void checkNotifications() {
        // No entry for the platform leaves n null, and that hides the badge.
        Notificacion n = AppFideliza.getInstance().getNotificaciones().get(_tarjeta.getPlataforma().getNombre());

        if (n != null && n.getTipo().equals("Bono") && n.getTarjetas().containsKey(_tarjeta.getNumeroTarjeta())) {
            // If this card's number maps to 3, the badge reads "3".
            int cantidad = n.getTarjetas().get(_tarjeta.getNumeroTarjeta());
            _notificaciones.setText(String.format("%d", cantidad));
            _notificaciones.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden badge takes no space.
            _notificaciones.setVisibility(View.GONE);
        }
    }
}
