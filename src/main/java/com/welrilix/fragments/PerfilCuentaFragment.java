/*
 * Shows the account part of a profile as an editable form, with an extra fiscal name field, and
 * turns it back into JSON. setPerfil takes the whole Perfil, keeps its account part in _perfil and
 * whether its contact is principal in _principal, and fills the fields if they exist. onCreateView
 * fills them later if they did not. addOpciones appends option views to the scroll child, and
 * getValues reads them back by their tags. A BlurView over the scroll child becomes visible when
 * the contact is not principal.
 */
package com.welrilix.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.BlurView;
import com.welrilix.customViews.EditTextGravityLight;
import com.welrilix.customViews.TextViewGravityLight;
import com.welrilix.entidades.Perfil;
import com.welrilix.utiles.AppFideliza;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfilCuentaFragment extends Fragment {

    private EditTextGravityLight _nombre;
    private EditTextGravityLight _calle;
    private EditTextGravityLight _poblacion;
    private EditTextGravityLight _provincia;
    private EditTextGravityLight _codigoPostal;
    private EditTextGravityLight _email;
    private EditTextGravityLight _telefono;
    private EditTextGravityLight _nombreFiscal;

    private BlurView _blur;
    private LinearLayout _opciones;
    private LinearLayout _scrollView;

    private AppFideliza _delegate = AppFideliza.getInstance();

    private Perfil.PerfilCuenta _perfil;

    /**
     * Starts as true so the blur stays hidden until a profile with a non-principal contact
     * arrives.
     */
    private boolean _principal = true;

    /**
     * Takes the whole profile. The account part fills the form, and the contact part decides the
     * blur. If the views do not exist yet, the first setText throws, the catch keeps _perfil and
     * _principal, and onCreateView applies them. Each call appends the options again.
     */
    public void setPerfil(Perfil perfil) {
        // Both assignments sit before the try, so a null contact throws to the caller here and is
        // not swallowed by the catch.
        _perfil = perfil.getCuenta();
        _principal = perfil.getContacto().getPrincipal();
        try {
            _nombre.setText(_perfil.getNombre());
            _nombreFiscal.setText(_perfil.getNombreFiscal());
            _calle.setText(_perfil.getDireccion().getCalle());
            _poblacion.setText(_perfil.getDireccion().getPoblacion());
            _provincia.setText(_perfil.getDireccion().getProvincia());
            _codigoPostal.setText(_perfil.getDireccion().getCodigoPostal());
            _telefono.setText(_perfil.getDireccion().getTelefono());
            _email.setText(_perfil.getDireccion().getEmail());
            addOpciones(_perfil.getOpciones());

            // Runs after the options were added, so a missing contact still leaves them on screen.
            // The blur is only ever turned on, here or in onCreateView; loading a principal contact
            // later does not hide it.
            if (!perfil.getContacto().getPrincipal()) {
                _blur.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perfil_cuenta, container, false);
        _scrollView = (LinearLayout)view.findViewById(R.id.fragment_cuenta_scrollChild);
        _opciones = (LinearLayout)view.findViewById(R.id.fragment_cuenta_layout_opciones);
        // The blur is looked up on every inflation and used unconditionally below, so the layout
        // must contain it.
        _blur = (BlurView)view.findViewById(R.id.fragment_cuenta_blur);
        // Only direct children of the scroll child present at inflation are recolored, before any
        // option views exist.
        setTextViewTextColor(AppFideliza.getInstance().getIdentidad().getColor());
        _nombre = (EditTextGravityLight) view.findViewById(R.id.cuenta_campo_nombre);
        _nombreFiscal = (EditTextGravityLight)view.findViewById(R.id.cuenta_campo_nombreFiscal);
        _calle = (EditTextGravityLight)view.findViewById(R.id.cuenta_campo_direccion);
        _poblacion = (EditTextGravityLight)view.findViewById(R.id.cuenta_campo_poblacion);
        _provincia = (EditTextGravityLight)view.findViewById(R.id.cuenta_campo_provincia);
        _codigoPostal = (EditTextGravityLight)view.findViewById(R.id.cuenta_campo_CP);
        _email = (EditTextGravityLight)view.findViewById(R.id.cuenta_campo_email);
        _telefono = (EditTextGravityLight)view.findViewById(R.id.cuenta_campo_telefono);

        if (_perfil != null) {
            _nombre.setText(_perfil.getNombre());
            _nombreFiscal.setText(_perfil.getNombreFiscal());
            _calle.setText(_perfil.getDireccion().getCalle());
            _poblacion.setText(_perfil.getDireccion().getPoblacion());
            _provincia.setText(_perfil.getDireccion().getProvincia());
            _codigoPostal.setText(_perfil.getDireccion().getCodigoPostal());
            _telefono.setText(_perfil.getDireccion().getTelefono());
            _email.setText(_perfil.getDireccion().getEmail());
            addOpciones(_perfil.getOpciones());
            // Uses the flag saved by setPerfil, because the contact object itself is not kept.
            if (!_principal)
                _blur.setVisibility(View.VISIBLE);
        }

        // Runs whether or not a profile is loaded, and it points the blur at the scroll child that
        // holds the fields and options.
        _blur.setBlurredView(_scrollView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including each return to this screen.
        AppFideliza.getInstance().trackScreenView("Perfil Cuenta Fragment");
    }

    private void setTextViewTextColor(int color) {
        for (int i = 0; i < _scrollView.getChildCount(); i++) {
            View v = _scrollView.getChildAt(i);
            if ( v instanceof TextViewGravityLight) {
                ((TextViewGravityLight)v).setTextColor(color);
            }
        }
    }

    /**
     * Tipo 0 adds only its input view, and any tipo outside 0 to 3 adds nothing. The views go
     * straight into _scrollView, where getValues finds them by their tags.
     */
    private void addOpciones(ArrayList<Perfil.PerfilOpcion> opciones) {
        for (int i = 0; i < opciones.size(); i++) {
            switch (opciones.get(i).getTipo()) {
                case 0:
                    // Checkbox
                    _scrollView.addView(opciones.get(i).getInputView(getActivity(), _opciones));
                    break;
                case 1:
                    // Desplegable o texto
                    _scrollView.addView(opciones.get(i).getEtiquetaView(getActivity(), _opciones));
                    _scrollView.addView(opciones.get(i).getInputView(getActivity(), _opciones));
                    break;
                case 2:
                    // For tipo 2 the input comes before its label, the reverse of tipos 1 and 3.
                    _scrollView.addView(opciones.get(i).getInputView(getActivity(), _opciones));
                    _scrollView.addView(opciones.get(i).getEtiquetaView(getActivity(), _opciones));
                    break;
                case 3:
                    // Numerica
                    _scrollView.addView(opciones.get(i).getEtiquetaView(getActivity(), _opciones));
                    _scrollView.addView(opciones.get(i).getInputView(getActivity(), _opciones));
                    break;
            }
        }
    }

    /**
     * Only tagged children of the scroll child are read, and a tag that fails to parse as JSON is
     * skipped. The result has NombreFiscal but no Principal. Calling it before onCreateView or
     * setPerfil throws a NullPointerException on _scrollView or _perfil.
     */
    public JSONObject getValues() throws JSONException{
        JSONArray opciones = new JSONArray();

        Perfil.PerfilOpcion opcion;
        for (int i = 0; i < _scrollView.getChildCount(); i++) {
            View v = _scrollView.getChildAt(i);
            if (v.getTag() != null) {

                try {
                    opcion = new Perfil.PerfilOpcion(new JSONObject(v.getTag().toString()));
                } catch (JSONException ex) {
                    continue;
                }

                switch (opcion.getTipo()) {
                    case 0:
                        // The cast relies on a tipo 0 option being shown as a CheckBox.
                        opcion.setBooleanValue(((CheckBox)v).isChecked());
                        break;
                    case 1:
                        // A non-empty defaults list means the option was shown as a Spinner, and
                        // the selected item's text is stored. With no defaults it is a text field.
                        if (opcion.getDefaults().size() > 0) {
                            Spinner tv = (Spinner)v;
                            opcion.setStringValue(tv.getSelectedItem().toString());
                        }else {
                            opcion.setStringValue(((EditTextGravityLight) v).getText().toString());
                        }
                        break;
                    case 2:
                        // Tipo 2 reads no input, so the option goes out with the values from its
                        // tag.
                        break;
                    case 3:
                        // "7" becomes 7 and a blank field 0.
                        String numero = ((EditTextGravityLight)v).getText().toString();
                        // Non-numeric text such as "abc" makes parseInt throw a
                        // NumberFormatException, which escapes this method.
                        opcion.setNumberValue(numero.isEmpty() ? 0 : Integer.parseInt(numero));
                        break;
                    default:
                        // An unknown tipo skips the serialization below, so that option is not
                        // sent.
                        continue;
                }

                // Every option carries all four value slots, and only the one its tipo set comes
                // from the form.
                JSONObject o = new JSONObject();
                o.put("Id", opcion.getId());
                o.put("IdPerfil", opcion.getIdPerfil());
                o.put("ValorString", opcion.getStringValue());
                o.put("ValorDateTime", opcion.getDateValue());
                o.put("ValorNumber", opcion.getNumberValue());
                o.put("ValorBoolean", opcion.getBooleanValue());

                // Appends at the current length, so the order follows the views on screen.
                opciones.put(opciones.length(), o);
            }
        }

        JSONObject cuenta = new JSONObject();
        // The Id comes from the stored account, not the form, so it is the one loaded by
        // setPerfil.
        cuenta.put("Id", _perfil.getId());
        cuenta.put("Nombre", _nombre.getText().toString());
        cuenta.put("NombreFiscal", _nombreFiscal.getText().toString());
        cuenta.put("Calle", _calle.getText().toString());
        cuenta.put("Poblacion", _poblacion.getText().toString());
        cuenta.put("Provincia", _provincia.getText().toString());
        cuenta.put("CodigoPostal", _codigoPostal.getText().toString());
        cuenta.put("Telefono", _telefono.getText().toString());
        cuenta.put("Email", _email.getText().toString());
        cuenta.put("Perfiles", opciones);

        return cuenta;
    }
}
