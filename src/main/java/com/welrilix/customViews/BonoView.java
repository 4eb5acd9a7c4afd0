/*
 * Inflates the voucher row layout into itself, shows a voucher's title, description and state once
 * setBono is called, and forwards clicks on the whole row, together with the current voucher, to
 * an optional listener.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Bono;
import com.welrilix.listeners.IOnClickBonoListener;

/**
 * One voucher row: title, description and state.
 */
public class BonoView extends RelativeLayout {

    private Bono _bono;
    private TextViewGravityLight _titulo, _descripcion, _estado;
    private IOnClickBonoListener _listener;

    public void setListener(IOnClickBonoListener listener){
        _listener = listener;
    }

    public BonoView(Context context) {
        super(context);

        // With attachToRoot true, the layout's views become children of this RelativeLayout, which
        // is why findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.custom_bono_view, this, true);
        _titulo = (TextViewGravityLight) findViewById(R.id.bono_view_titulo);
        _descripcion = (TextViewGravityLight) findViewById(R.id.bono_view_descripcion);
        _estado = (TextViewGravityLight) findViewById(R.id.bono_view_estado);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    // _bono is read at click time, so a click before setBono passes null and a
                    // later setBono changes what the listener receives.
                    _listener.onClick(_bono);
                }
            }
        });
    }

    public void setBono(Bono bono) {
        _bono = bono;
        _titulo.setText(bono.getTitulo());
        _descripcion.setText(bono.getDescripcion());
        _estado.setText(bono.getEstado());
    }

    public int getBonoId() {
        // Requires a prior setBono; otherwise _bono is null and this throws.
        return _bono.getId();
    }
}
