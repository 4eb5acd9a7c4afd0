/*
 * Renders a sales receipt: init inflates the layout and caches every field view, setMovimiento
 * fills the header from a movement, and drawListaProductos decides how much of the product list
 * fits. getAlturaListaProductos reports the measured height of the products block, which a caller
 * can pass back as the height argument after a layout pass. Every constructor runs init, so the
 * field views exist before either fill method is called.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrilix.JADASH.R;
import com.welrilix.adapters.ProductosListAdapter;
import com.welrilix.entidades.Movimiento;
import com.welrilix.utiles.Helpers;

import java.text.DecimalFormat;

public class JustificantePagoView extends RelativeLayout {

	Context _context;
	LinearLayout _cabeceraProductos, _layoutProductos, _layoutFactura;
	View _productosSeparador;
	TextView _titulo;
	TextViewGravityLight _numVenta, _factura, _fecha, _cuenta, _importe, _cif;
	
	ListView _productosListView;
	private Movimiento _movimiento;
	public void setMovimiento(Movimiento mov){
		
		_movimiento = mov;
		// '.##' prints at most two decimals and no forced integer digit, using the locale's
		// separator: 12.5 gives '12.5 €', 3.0 gives '3 €'.
		DecimalFormat df = new DecimalFormat(".##");
		
		// Types 1 and 2 are invoices and keep the invoice header; any other type is a sale note
		// and hides it. The header is not set back to visible here, so a view reused after a sale
		// note keeps it hidden.
		switch(_movimiento.getTipo()){
		
			case 1:
				_titulo.setText("Factura Simplificada");
				break;	
			case 2:
				_titulo.setText("Factura");
				break;		
			default:
				_titulo.setText("Nota de Venta");
				_layoutFactura.setVisibility(View.GONE);
				break;
				
		}		
		_numVenta.setText(mov.getNumero());
		_fecha.setText(Helpers.LocalDateString(_movimiento.getFecha()));
		// '#' prints a whole number without grouping, so 1024.0 becomes '1024'.
		_factura.setText(new DecimalFormat("#").format(mov.getNumeroFra()));
		_cif.setText(mov.getCuenta().getNif());
		_cuenta.setText(mov.getCuenta().getNombre());
		_importe.setText(String.format("%s €", df.format(mov.getImporte())));

	}
	
	public JustificantePagoView(Context context) {
        super(context);
        init(context);
    }
	
	public JustificantePagoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	public JustificantePagoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
	
	private void init(Context context) {
		
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_justificante_pago_view, this, true);
		
        _titulo = (TextView) findViewById(R.id.custom_justificante_pago_titulo);
        _numVenta = (TextViewGravityLight) findViewById(R.id.custom_justificante_pago_num_venta);
        _cif = (TextViewGravityLight) findViewById(R.id.custom_justificante_pago_cif);
        _layoutFactura = (LinearLayout) findViewById(R.id.custom_justificante_pago_layout_cabecera_factura);
        _factura = (TextViewGravityLight) findViewById(R.id.custom_justificante_pago_factura);
        _fecha = (TextViewGravityLight) findViewById(R.id.custom_justificante_pago_fecha);
        _cuenta = (TextViewGravityLight) findViewById(R.id.custom_justificante_pago_cuenta);
        _importe = (TextViewGravityLight) findViewById(R.id.custom_justificante_pago_total);
        _layoutProductos = (LinearLayout) findViewById(R.id.custom_justificante_productos_layout);
        _cabeceraProductos = (LinearLayout) findViewById(R.id.custom_justificante_productos_header);
        _productosSeparador = findViewById(R.id.custom_justificante_productos_separador);
        _productosListView = (ListView) findViewById(R.id.custom_justificante_productos_listview);

	}
	
	/**
	 * Returns 0 until the view has been measured.
	 */
	public int getAlturaListaProductos(){
		return _layoutProductos.getMeasuredHeight();
	}
	
	/**
	 * Thresholds on height: below 120 the whole block is hidden, 120 to 149 keeps only the list
	 * without header and separator, and 150 or more shows everything; for example, 130 drops the
	 * header. An empty product list hides the block whatever the height.
	 */
	public void drawListaProductos(Movimiento mov, int height){

			if(mov.getProductos().size() > 0){
				if(height < 120){
					_layoutProductos.setVisibility(View.GONE);
				}	else	{
					
					if(height < 150){
						_cabeceraProductos.setVisibility(View.GONE);
						_productosSeparador.setVisibility(View.GONE);
					}
					_productosListView.setAdapter(new ProductosListAdapter(_context, mov.getProductos()));
				}	
			} else	{
				_layoutProductos.setVisibility(View.GONE);
			}
	}
}
