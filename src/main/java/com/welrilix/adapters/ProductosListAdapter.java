/*
 * Binds a caller-owned list of receipt products to rows of R.layout.row_producto, one row per
 * product in list order, reading the list's size and items on every call rather than keeping a
 * copy.
 */
package com.welrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Movimiento;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Productos del justificante: descripción, cantidad e importe.
 */
public class ProductosListAdapter extends BaseAdapter {

    private Context _context;
    private ArrayList<Movimiento.Producto> _productos;

    public ProductosListAdapter(Context context, ArrayList<Movimiento.Producto> productos) {
        _context = context;
        _productos = productos;
    }

    @Override
    public int getCount() { return _productos.size(); }

    @Override
    public Object getItem(int position) { return _productos.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new row; a recycled one keeps its child views, and
        // all three are overwritten below.
        View fila = convertView != null ? convertView : LayoutInflater.from(_context).inflate(R.layout.row_producto, parent, false);
        // Quantity is shown with pattern "0.##", so 2.0 reads "2" and 1.333 reads "1.33", and the
        // amount with "0.00" plus the euro sign, so 3.5 reads "3.50 €"; both patterns follow the
        // default locale's decimal separator.
        Movimiento.Producto producto = _productos.get(position);
        ((TextView) fila.findViewById(R.id.row_producto_descripcion)).setText(producto.getDescripcion());
        ((TextView) fila.findViewById(R.id.row_producto_cantidad)).setText(new DecimalFormat("0.##").format(producto.getCantidad()));
        ((TextView) fila.findViewById(R.id.row_producto_importe)).setText(String.format("%s €", new DecimalFormat("0.00").format(producto.getImporte())));
        return fila;
    }
}
