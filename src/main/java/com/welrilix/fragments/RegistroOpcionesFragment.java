/*
 * Builds the options step of a registration form. The host supplies the context, registration
 * type, profile option lists and legal-conditions data through setters, and onCreateView wires the
 * fixed checkboxes and fills the option containers through refreshOpciones. PerfilOpcion renders
 * each profile option into views whose tag holds the option JSON. getOpcionesValues later walks a
 * container, rebuilds each option from that tag, copies the user's input into it and serializes
 * it. getValues and validate cover the fixed invoice, promotion and legal-acceptance controls.
 */
package com.welrilix.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.EditTextGravityLight;
import com.welrilix.customViews.TextViewGravityLight;
import com.welrilix.entidades.Perfil.PerfilOpcion;
import com.welrilix.entidades.eTipoRegistro;
import com.welrilix.utiles.AppFideliza;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroOpcionesFragment extends Fragment {
	/**
	 * Passed to getOpcionesValues and getContenedor to pick account or contact options.
	 * getOpcionesValues also compares the value with each option's getTipoPerfilConsumidor.
	 */
	public final int CUENTA = 0;
	public final int CONTACTO = 1;
	
	/**
	 * Margins in dp, which the header helpers convert to pixels using the screen density.
	 */
	private final int LEFT_MARGIN = 8;
	private final int RIGHT_MARGIN = 8;
	private final int TOP_MARGIN = 5;
	
	private AppFideliza _delegate = AppFideliza.getInstance();

	private Context _context;
	
	/**
	 * Defaults to Empresa, the only type that uses the separate contact container.
	 */
	private eTipoRegistro _tipo = eTipoRegistro.Empresa;
	
	// Datos
	//
	private ArrayList<PerfilOpcion> _opcionesCuenta;
	private ArrayList<PerfilOpcion> _opcionesContacto;
	private String _condLegalesURLString;
	private JSONObject _datosCondiciones;
	
	// VIEW
	//
	private LinearLayout _opcionesCuentaView;
	private LinearLayout _opcionesContactoView;
	private CheckBox _recibirFactura;
	private EditTextGravityLight _recibirFacturaEn;
	private CheckBox _recibirPromociones;
	private CheckBox _leidoCondicionesLegales;
	
    public RegistroOpcionesFragment() {
        super();
    }

    public void setContext(Context context) {
    	_context = context;
    }
    
    public void setTipo(eTipoRegistro tipo) {
    	_tipo = tipo;
    }
    
    public void setOpcionesCuenta(ArrayList<PerfilOpcion> opciones) {
    	_opcionesCuenta = opciones;
    }
    
    public void setOpcionesContacto(ArrayList<PerfilOpcion> opciones) {
    	_opcionesContacto = opciones;
    }
    
    public void setCondicionesLegales(String url) {
    	_condLegalesURLString = url;
    }
    
    public void setDatosCondiciones(JSONObject datos) {
    	_datosCondiciones = datos;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registro_opciones, container, false);

        _opcionesCuentaView = (LinearLayout)rootView.findViewById(R.id.fragment_contacto_layout_opciones_cuenta);
        _opcionesContactoView = (LinearLayout)rootView.findViewById(R.id.fragment_contacto_layout_opciones_contacto);
        
        _recibirFactura = (CheckBox)rootView.findViewById(R.id.registro_opciones_chkrecibirfacturaelectronica);
        _recibirFacturaEn = (EditTextGravityLight)rootView.findViewById(R.id.registro_opciones_txtrecibiren);
        _recibirPromociones = (CheckBox)rootView.findViewById(R.id.registro_opciones_chkrecibirpromociones);
        _leidoCondicionesLegales = (CheckBox)rootView.findViewById(R.id.registro_opciones_condicioneslegales);
        TextViewGravityLight txtcondicioneslegales = (TextViewGravityLight)rootView.findViewById(R.id.registro_opciones_lblcondicioneslegales);
        
        // Unchecking both hides the address field and clears it, so getValues then sends an empty
        // EmailFactura.
        _recibirFactura.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					_recibirFacturaEn.setVisibility(View.VISIBLE);
				} else {
					_recibirFacturaEn.setVisibility(View.GONE);
					_recibirFacturaEn.setText("");
				}
			}
		});
        
        // Particular registrations get neither invoice control.
        if (_tipo == eTipoRegistro.Particular) {
        	_recibirFactura.setVisibility(View.GONE);
        	_recibirFacturaEn.setVisibility(View.GONE);
        }
        
        txtcondicioneslegales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Sin URL propia, se usa la página de condiciones legales con los datos en Base64.
		        //
		        String base64data = "";

		        // Without a URL the conditions data is required. Its JSON text is Base64-encoded
		        // without line breaks, then URI-encoded so characters such as '+', '/' and '='
		        // survive as the app query parameter. The built URL is stored in the field, so
		        // later taps reuse it.
		        if (_condLegalesURLString == null || _condLegalesURLString.isEmpty()) {
		        	base64data = Uri.encode(Base64.encodeToString(_datosCondiciones.toString().getBytes(), Base64.NO_WRAP));
		        	_condLegalesURLString = String.format("%s?app=%s", "http://legal.example/registro/condicionesLegales.html", base64data);
		        }
	        	
		        // Opens the URL in whichever app handles ACTION_VIEW for it.
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_condLegalesURLString));
		        startActivity(intent);
			}
        });

        // The options may have arrived before the view existed.
        if (_opcionesCuenta != null) refreshOpciones();

        return rootView;
    }

    public JSONObject getValues() throws JSONException {
    	JSONObject result = new JSONObject();
    	result.put("EnvioFactura", _recibirFactura.isChecked());
    	result.put("EmailFactura", _recibirFacturaEn.getText().toString());
    	result.put("Info", _recibirPromociones.isChecked());
    	
    	return result;
    }
    
    /**
     * Reads only children that have a tag. It skips a tag that does not parse as option JSON and
     * an option whose consumer profile type differs from tipo. The option type decides how the
     * value is read: 0 from a CheckBox, 1 from a Spinner or a text field, 2 not at all, and 3 from
     * a number field. Any other type is skipped.
     */
    public JSONArray getOpcionesValues(int tipo) {
    	JSONArray result = new JSONArray();
    	
    	LinearLayout contenedor = getContenedor(tipo);
		PerfilOpcion valor;
		for(int i = 0; i < contenedor.getChildCount(); i++) {
			View child = contenedor.getChildAt(i);
			if (child.getTag() != null) {
				try {
					valor = new PerfilOpcion(new JSONObject(child.getTag().toString()));
				} catch (JSONException e) {
					continue;
				}

				if (valor.getTipoPerfilConsumidor() == tipo) {
					switch(valor.getTipo()) {
						case 0:
							valor.setBooleanValue(((CheckBox)child).isChecked());
							break;
						case 1:
							// An option with default values is rendered as a Spinner, so the text
							// of its selected item becomes the value.
							if (valor.getDefaults().size() > 0) {
								valor.setStringValue(((Spinner)child).getSelectedItem().toString());
							} else {
								valor.setStringValue(((EditTextGravityLight)child).getText().toString());
							}
							break;
						case 2:
							break;
						case 3:
							// A blank field is sent as 0.
							String numero = ((EditTextGravityLight)child).getText().toString();
							// Non-blank text such as "12" becomes 12 through Integer.parseInt.
							valor.setNumberValue(numero.isEmpty() ? 0 : Integer.parseInt(numero));
							break;
						default: continue;
					}
					
					try {
						JSONObject data = new JSONObject();
						data.put("Id", valor.getId());
						data.put("IdPerfil", valor.getIdPerfil());
						data.put("Nombre", valor.getEtiqueta());
						data.put("Tipo", valor.getTipo());
						data.put("ValorString", valor.getStringValue());
						data.put("ValorDateTime", valor.getDateValue());
						data.put("ValorNumber", valor.getNumberValue());
						data.put("ValorBoolean", valor.getBooleanValue());
						
						// Putting at index length() appends, so the array keeps the order of the
						// container. An option whose JSON fails to build is left out.
						result.put(result.length(), data);
					} catch (JSONException e) {
					}
				}
			}
		}
    	
    	return result;
    }
    
    /**
     * Only the legal-conditions checkbox is required; the other options are not validated.
     */
    public boolean validate() throws Exception {
    	if (!_leidoCondicionesLegales.isChecked()) throw new Exception ("Debe aceptar las condiciones legales.");
    	
    	return true;
    }
    
	/**
	 * Clears both containers and rebuilds them for the current type. Empresa puts account options
	 * under one header and contact options under another. Autonomo puts both lists in the account
	 * container under a single header. Any other type shows only the contact list, inside the
	 * account container. Any exception, such as the one thrown for a null context, is caught here
	 * and leaves the containers partly or fully empty. So setContext and the option lists must be
	 * set before this runs.
	 */
	public void refreshOpciones() {
		try {
			_opcionesCuentaView.removeAllViews();
			_opcionesContactoView.removeAllViews();
			
			LinearLayout headerCuenta = this.getHeaderContenedor(_context);
			LinearLayout headerContacto = this.getHeaderContenedor(_context);
			
			switch (_tipo) {
				default:
					headerCuenta.addView(this.getHeaderView(_context, headerCuenta, "Perfiles Particular"));
					_opcionesCuentaView.addView(headerCuenta);
					
					addOpciones(_opcionesContacto, _opcionesCuentaView);
					break;
				case Empresa:
					headerCuenta.addView(this.getHeaderView(_context, headerCuenta, "Perfiles Empresa"));
					headerContacto.addView(this.getHeaderView(_context, headerContacto, "Perfiles Contacto"));
					
					_opcionesCuentaView.addView(headerCuenta);
					_opcionesContactoView.addView(headerContacto);
					
					addOpciones(_opcionesCuenta, _opcionesCuentaView);
					addOpciones(_opcionesContacto, _opcionesContactoView);
					break;
				case Autonomo:
					headerCuenta.addView(this.getHeaderView(_context, headerCuenta, "Perfiles Autónomo"));
					_opcionesCuentaView.addView(headerCuenta);
					
					addOpciones(_opcionesCuenta, _opcionesCuentaView);
					addOpciones(_opcionesContacto, _opcionesCuentaView);
					break;
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Type 0 adds only the input view, types 1 to 3 add the label and then the input, and other
	 * types add nothing.
	 */
	private void addOpciones(ArrayList<PerfilOpcion> opciones, LinearLayout contenedor) {
		for(int i = 0; i < opciones.size(); i++) {
			switch(opciones.get(i).getTipo()) {
				case 0:
					contenedor.addView(opciones.get(i).getInputView(getActivity(), contenedor));
					break;
				case 1:
					contenedor.addView(opciones.get(i).getEtiquetaView(getActivity(), contenedor));
					contenedor.addView(opciones.get(i).getInputView(getActivity(), contenedor));
					break;
				case 2:
					contenedor.addView(opciones.get(i).getEtiquetaView(getActivity(), contenedor));
					contenedor.addView(opciones.get(i).getInputView(getActivity(), contenedor));
					break;
				case 3:
					contenedor.addView(opciones.get(i).getEtiquetaView(getActivity(), contenedor));
					contenedor.addView(opciones.get(i).getInputView(getActivity(), contenedor));
					break;
			}
		}
	}
	
	// ** getHeaderContenedor(Context context)
	//
	private LinearLayout getHeaderContenedor(Context context) {
		if (context == null)
			throw new InvalidParameterException("El parámetro context no puede ser nulo.");

		// Converts dp to pixels by multiplying by the density and truncating. At density 1.5 the
		// 8dp side margins become 12 px, and the 5dp top margin becomes 7.5, cut to 7.
		float scale = context.getResources().getDisplayMetrics().density;
		int leftMarginDp = (int) (LEFT_MARGIN * scale);
		int rightMarginDp = (int) (RIGHT_MARGIN * scale);
		int topMarginDp = (int) (TOP_MARGIN * scale);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(leftMarginDp, topMarginDp, rightMarginDp, 0);

		LinearLayout contenedor = new LinearLayout(context, null);
		contenedor.setLayoutParams(params);
		// The header background takes the app identity colour from the shared AppFideliza
		// instance.
		contenedor.setBackgroundColor(_delegate.getIdentidad().getColor());
		
		return contenedor;
	}
	
	// ** getHeaderView(Context, LinearLayout, String)
	//
	private View getHeaderView(Context context, LinearLayout contenedor, String header) {
		if (context == null)
			throw new InvalidParameterException("El parámetro context no puede ser nulo.");
		if (contenedor == null)
			throw new InvalidParameterException("El parámetro layout no puede ser nulo.");
		
		// Uses the same margin conversion as getHeaderContenedor, here applied to the title inside
		// the header.
		float scale = context.getResources().getDisplayMetrics().density;
		int leftMarginDp = (int) (LEFT_MARGIN * scale);
		int rightMarginDp = (int) (RIGHT_MARGIN * scale);
		int topMarginDp = (int) (TOP_MARGIN * scale);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(leftMarginDp, topMarginDp, rightMarginDp, 0);
		
		TextViewGravityLight title = new TextViewGravityLight(context, null);
	    title.setLayoutParams(params);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
		title.setTextColor(Color.WHITE);
		title.setTextAlignment(LinearLayout.TEXT_ALIGNMENT_CENTER);
	    title.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
	    title.setText(header);
	    
	    return title;
	}
	
	/**
	 * Picks the container that getOpcionesValues reads. Only Empresa splits by tipo: CUENTA gives
	 * the account container and any other value the contact one. Every other type uses the account
	 * container, which is where refreshOpciones places all of its options.
	 */
	private LinearLayout getContenedor(int tipo) {
		LinearLayout result;
		
		switch(_tipo) {
			case Particular:
				result = _opcionesCuentaView;
				break;
				
			case Empresa:
				if (tipo == CUENTA) {
					result = _opcionesCuentaView;
				} else {
					result = _opcionesContactoView;
				}
				break;
				
			default:
				result = _opcionesCuentaView;
				break;
		}
		
		return result;
	}
}
