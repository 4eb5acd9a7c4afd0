/*
 * Shows the receipt for one movement in a JustificantePagoView. The movement must be set before
 * the view is created. Back asks the listener to close the fragment without reload.
 */
package com.welrilix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.JustificantePagoView;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.Movimiento;
import com.welrilix.listeners.IFragmentListener;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.utiles.AppFideliza;

/**
 * Justificante de un movimiento. La lista de productos se dibuja tras el primer layout, cuando ya
 * se conoce el alto disponible.
 */
public class DetalleMovimientoFragment extends Fragment {

    private IFragmentListener _listener;
    private Movimiento _movimiento;

    public void setListener(IFragmentListener listener) {
        _listener = listener;
    }

    /**
     * Required before onCreateView; it is passed to the view at creation and again when the list
     * is drawn.
     */
    public void setMovimiento(Movimiento movimiento) {
        _movimiento = movimiento;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detalle_movimiento, container, false);

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.detalle_movimiento_titlebar);
        titleBar.setTitle("Justificante");
        titleBar.setMenuVisible(false);
        titleBar.setColor(AppFideliza.getInstance().getIdentidad().getColor());
        titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                if (_listener != null)
                    _listener.closeFragment(DetalleMovimientoFragment.this, false);
            }
            @Override
            public void onMenu() {}
        });

        final JustificantePagoView justificante = (JustificantePagoView) view.findViewById(R.id.detalle_movimiento_justificante);
        justificante.setMovimiento(_movimiento);
        justificante.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the product list is drawn once and not again on later layout
                // passes.
                justificante.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Draws into the height the view reports after measuring, which is only known at
                // this point.
                justificante.drawListaProductos(_movimiento, justificante.getAlturaListaProductos());
            }
        });
        return view;
    }
}
