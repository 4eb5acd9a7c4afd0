/*
 * Feeds a list view two fixed one-line rows of point-sending methods, inflating the platform's
 * simple_list_item_1 layout from the MenuActivity, with each row's position used as its item id so
 * a click handler can pick the method by index.
 */
package com.welrilix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrilix.fideliza.MenuActivity;

/**
 * Formas de envío de puntos. El orden de las filas es el que espera AppFideliza (0 QR, 1 ONG).
 */
public class EnvioListAdapter extends BaseAdapter {

    private static final String[] OPCIONES = { "Mediante código QR", "A una ONG" };

    private MenuActivity _activity;

    public EnvioListAdapter(MenuActivity activity) {
        _activity = activity;
    }

    @Override
    public int getCount() { return OPCIONES.length; }

    @Override
    public Object getItem(int position) { return OPCIONES[position]; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only relabelled; a new one is inflated with attachToRoot
        // false, so the list view attaches it itself.
        TextView texto = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(_activity).inflate(android.R.layout.simple_list_item_1, parent, false));
        texto.setText(OPCIONES[position]);
        return texto;
    }
}
