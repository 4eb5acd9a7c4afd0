/*
 * Collects the account data of a registration form. Sector and country lists and prefill values
 * come in through setters, onCreateView binds the fields and replays any lists that arrived
 * earlier, and the host then calls validate followed by getValues. The spinners index straight
 * into _sectores and _paises, so the selected positions read in validate and getValues only mean
 * something after setSectores and setPaises. Error texts depend on the registration type given to
 * setTipo.
 */
package com.welrilix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.EditTextGravityLight;
import com.welrilix.entidades.SectorItem;
import com.welrilix.entidades.eTipoRegistro;
import com.welrilix.utiles.AppFideliza;
import com.welrilix.utiles.Helpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistroCuentaFragment extends Fragment {
	private AppFideliza _delegate = AppFideliza.getInstance();
	
	private ArrayList<SectorItem> _sectores;
	private ArrayList<String> _paises;
	
	private Spinner _spinsectores;
	private Spinner _spinpaises;
	private EditTextGravityLight _nombre;
	private EditTextGravityLight _nif;
	private EditTextGravityLight _calle;
	private EditTextGravityLight _poblacion;
	private EditTextGravityLight _cp;
	private EditTextGravityLight _email;
	private EditTextGravityLight _telefono;
	
	private eTipoRegistro _tipo;
	/**
	 * Chooses which field receives _valor in onCreateView: 0 the phone, 1 the NIF, 2 the email,
	 * anything else none. Being an int it starts at 0, so without a call to setTipoBusqueda the
	 * phone field is the one prefilled, with an empty string when _valor is null.
	 */
	private int _tipoBusqueda;
	private String _valor;

    public RegistroCuentaFragment() {
        super();
    }

    public void setSectores(ArrayList<SectorItem> sectores) {
    	_sectores = sectores;
    	// Before the view exists the list is only stored; onCreateView binds it.
    	if (_spinsectores == null) return;
    	
    	// The adapter wraps this same list, so spinner position i maps to _sectores.get(i), which
    	// getValues relies on.
    	ArrayAdapter<SectorItem> adapter = new ArrayAdapter<SectorItem>(getActivity(), R.layout.custom_spinner_item, _sectores);
		_spinsectores.setAdapter(adapter);
    }
   
    public void setPaises(ArrayList<String> paises) {
    	_paises = paises;
    	if (_spinpaises == null) return;

    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, _paises);
    	_spinpaises.setAdapter(adapter);
    	
    	// Looks up Spain by its Spanish name first, then by its English name. If neither is found,
    	// pos stays -1 and the spinner keeps its default item. Example: for [Andorra, Spain,
    	// France] the first lookup gives -1 and the second gives 1, so position 1 is selected.
    	Integer pos = _paises.indexOf("España");
    	if (pos == -1) pos = _paises.indexOf("Spain");

    	if (pos >= 0) {
    		_spinpaises.setSelection(pos);
    	}
    }
    
    public void setTipo(eTipoRegistro tipo) {
    	_tipo = tipo;
    }
    
    public void setTipoBusqueda(int tipo) {
    	_tipoBusqueda = tipo;
    }
    
    public void setValor(String valor) {
    	_valor = valor;
    }
    
	/**
	 * Does nothing before onCreateView, while the field is still null.
	 */
	public void clearNifField() {
		if (_nif != null) {
			_nif.setText("");
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registro_cuenta, container, false);
        
        _spinsectores = (Spinner)rootView.findViewById(R.id.registro_cuenta_spinsector);
        _spinpaises = (Spinner)rootView.findViewById(R.id.registro_cuenta_spinpais);
        _nombre = (EditTextGravityLight)rootView.findViewById(R.id.registro_cuenta_txtnombre);
        _nif = (EditTextGravityLight)rootView.findViewById(R.id.registro_cuenta_txtnif);
        _calle = (EditTextGravityLight)rootView.findViewById(R.id.registro_cuenta_direccion);
        _poblacion = (EditTextGravityLight)rootView.findViewById(R.id.registro_cuenta_poblacion);
        _cp = (EditTextGravityLight)rootView.findViewById(R.id.registro_cuenta_CP);
        _email = (EditTextGravityLight)rootView.findViewById(R.id.registro_cuenta_email);
        _telefono = (EditTextGravityLight)rootView.findViewById(R.id.registro_cuenta_telefono);
        
        switch(_tipoBusqueda) {
        	case 0: /* telefono */
        		_telefono.setText(_valor != null ? _valor : "");
        		break;
        	case 1: /* NIF */
        		_nif.setText(_valor != null ? _valor : "");
        		break;
        	case 2: /* Email */
        		_email.setText(_valor != null ? _valor : "");
        		break;
        	case -1:
        	default: break;
        }

        // The lists may have arrived before the view existed.
        if (_sectores != null) setSectores(_sectores);
        if (_paises != null) setPaises(_paises);

        return rootView;
    }
    
    /**
     * Checks the fields in a fixed order and throws on the first failure, so the user sees one
     * message at a time. Blank fields take their text from getExceptionMessage and bad formats
     * from getFormatExceptionMessage. Returns true only when every check passes.
     */
    public boolean validate() throws Exception {
    	String pais = _paises.get(_spinpaises.getSelectedItemPosition()).trim();
    	// The NIF format check below runs only for Spain; for any other country a non-blank value
    	// is enough.
    	Boolean isSpain = (pais.equals("España") || pais.equals("Spain"));
    	
    	if (_paises.get(_spinpaises.getSelectedItemPosition()).trim().isEmpty()) throw new Exception(getExceptionMessage("País"));
    	if (_nombre.getText().toString().trim().isEmpty()) throw new Exception(getExceptionMessage("Nombre"));
    	if (_nif.getText().toString().trim().isEmpty()) throw new Exception(getExceptionMessage("C.I.F."));
    	if (isSpain && !Helpers.IsValidNif(_nif.getText().toString().trim())) throw new Exception(getFormatExceptionMessage("C.I.F."));
    	if (_calle.getText().toString().trim().isEmpty()) throw new Exception(getExceptionMessage("Dirección"));
    	if (_poblacion.getText().toString().trim().isEmpty()) throw new Exception(getExceptionMessage("Población"));
    	if (_cp.getText().toString().trim().isEmpty()) throw new Exception(getExceptionMessage("Código Postal"));
    	// Unlike the NIF, the postal code format is checked for every country.
    	if (!Helpers.IsValidCP(_cp.getText().toString().trim())) throw new Exception(getFormatExceptionMessage("Código Postal"));
    	if (_telefono.getText().toString().trim().isEmpty()) throw new Exception(getExceptionMessage("Teléfono"));
    	// Phone and email are tested for blankness after trimming, but their format checks receive
    	// the untrimmed text.
    	if (!Helpers.IsValidPhoneNumber(_telefono.getText().toString())) throw new Exception(getFormatExceptionMessage("Teléfono"));
    	if (_email.getText().toString().trim().isEmpty()) throw new Exception(getExceptionMessage("Correo Electrónico"));
    	if (!Helpers.IsValidEmail(_email.getText().toString())) throw new Exception(getFormatExceptionMessage("Correo Electrónico"));
    	
    	return true;
    }
    
    /**
     * Builds the account JSON from the current field text without trimming. Id is fixed at 0, the
     * name fills both Nombre and NombreFiscal, Provincia is always empty, and Sector carries the
     * Id of the SectorItem at the selected spinner position.
     */
    public JSONObject getValues() throws JSONException {
    	JSONObject result = new JSONObject();
    	result.put("Id", 0);
    	result.put("Nombre", _nombre.getText().toString());
    	result.put("NombreFiscal", _nombre.getText().toString());
    	result.put("Sector", _sectores.get(_spinsectores.getSelectedItemPosition()).getId());
    	result.put("Nif", _nif.getText().toString());
    	result.put("Calle", _calle.getText().toString());
    	result.put("Poblacion", _poblacion.getText().toString());
    	result.put("Provincia", "");
    	result.put("CodigoPostal", _cp.getText().toString());
    	result.put("Pais", _paises.get(_spinpaises.getSelectedItemPosition()));
    	result.put("Telefono", _telefono.getText().toString());
    	result.put("Email", _email.getText().toString());
    	
    	return result;
    }
    
    /**
     * The default branch covers every type other than Autonomo and Empresa. Example: with _tipo
     * Empresa and campo Nombre the text reads "Debe indicar el campo Nombre de la Empresa.".
     * Because the switch is on an enum, setTipo must have been called first.
     */
    private String getExceptionMessage(String campo) {
    	String result = "";
    	
    	switch (_tipo) {
    		default:
    			result = String.format("Debe indicar el campo %s del Usuario.", campo);
    			break;
    		case Autonomo:
    			result = String.format("Debe indicar el campo %s del Autónomo.", campo);
    			break;
    		case Empresa:
    			result = String.format("Debe indicar el campo %s de la Empresa.", campo);
    			break;
    	}
    	
    	return result;
    }
    
    private String getFormatExceptionMessage(String campo) {
    	String result = "";
    	
    	switch (_tipo) {
    		default:
    			result = String.format("El formato del campo %s del Usuario no es válido.", campo);
    			break;
    		case Autonomo:
    			result = String.format("El formato del campo %s del Autónomo no es válido.", campo);
    			break;
    		case Empresa:
    			result = String.format("El formato del campo %s de la Empresa no es válido.", campo);
    			break;
    	}
    	
    	return result;
    }
}
