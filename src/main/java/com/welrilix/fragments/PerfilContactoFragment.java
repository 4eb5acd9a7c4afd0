/*
 * Shows a contact profile as an editable form and turns the form back into JSON. onCreateView
 * inflates the layout and finds the fields, setPerfil stores a Perfil.PerfilContacto and copies
 * its name, address and options into them, and addOpciones appends one or two views per option to
 * the scroll child. getValues walks that same child list, rebuilds each tagged option from its
 * tag, reads the user's current input and returns everything as one JSONObject. It needs both the
 * view and _perfil, so it can only run after onCreateView and setPerfil.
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
import com.welrilix.customViews.EditTextGravityLight;
import com.welrilix.customViews.TextViewGravityLight;
import com.welrilix.entidades.Perfil;
import com.welrilix.utiles.AppFideliza;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfilContactoFragment extends Fragment {

    private EditTextGravityLight _nombre;
    private EditTextGravityLight _calle;
    private EditTextGravityLight _poblacion;
    private EditTextGravityLight _provincia;
    private EditTextGravityLight _codigoPostal;
    private EditTextGravityLight _email;
    private EditTextGravityLight _telefono;

    private LinearLayout _opciones;
    private LinearLayout _scrollView;

    private AppFideliza _delegate = AppFideliza.getInstance();

    /**
     * Kept so onCreateView can fill a form created after setPerfil, and read again by getValues
     * for the Id and Principal it sends.
     */
    private Perfil.PerfilContacto _perfil;

    /**
     * Stores the profile and fills the form. If this runs before onCreateView, the fields are
     * still null, the first setText throws, the catch keeps only _perfil and onCreateView fills
     * the form. Each call appends the options again.
     */
    public void setPerfil(Perfil.PerfilContacto perfil) {
        _perfil = perfil;
        try {
            _nombre.setText(_perfil.getNombre());
            _calle.setText(_perfil.getDireccion().getCalle());
            _poblacion.setText(_perfil.getDireccion().getPoblacion());
            _provincia.setText(_perfil.getDireccion().getProvincia());
            _codigoPostal.setText(_perfil.getDireccion().getCodigoPostal());
            _telefono.setText(_perfil.getDireccion().getTelefono());
            _email.setText(_perfil.getDireccion().getEmail());
            addOpciones(_perfil.getOpciones());
        } catch (Exception ex) {}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_perfil_contacto, container, false);
        _scrollView = (LinearLayout)view.findViewById(R.id.fragment_contacto_scrollChild);
        _opciones = (LinearLayout)view.findViewById(R.id.fragment_contacto_layout_opciones);
        // Runs before addOpciones, so this loop colors only the labels already in the layout, not
        // the option labels added later.
        setTextViewTextColor(AppFideliza.getInstance().getIdentidad().getColor());
        _opciones.setBackgroundColor(AppFideliza.getInstance().getIdentidad().getColor());
        _nombre = (EditTextGravityLight) view.findViewById(R.id.contacto_campo_nombre);
        _calle = (EditTextGravityLight)view.findViewById(R.id.contacto_campo_direccion);
        _poblacion = (EditTextGravityLight)view.findViewById(R.id.contacto_campo_poblacion);
        _provincia = (EditTextGravityLight)view.findViewById(R.id.contacto_campo_provincia);
        _codigoPostal = (EditTextGravityLight)view.findViewById(R.id.contacto_campo_CP);
        _email = (EditTextGravityLight)view.findViewById(R.id.contacto_campo_email);
        _telefono = (EditTextGravityLight)view.findViewById(R.id.contacto_campo_telefono);

        // Stays null until setPerfil is called, and the fields then remain empty.
        if (_perfil != null) {
            _nombre.setText(_perfil.getNombre());
            _calle.setText(_perfil.getDireccion().getCalle());
            _poblacion.setText(_perfil.getDireccion().getPoblacion());
            _provincia.setText(_perfil.getDireccion().getProvincia());
            _codigoPostal.setText(_perfil.getDireccion().getCodigoPostal());
            _telefono.setText(_perfil.getDireccion().getTelefono());
            _email.setText(_perfil.getDireccion().getEmail());
            addOpciones(_perfil.getOpciones());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so coming back to this screen logs another view.
        AppFideliza.getInstance().trackScreenView("Perfil Contacto Fragment");
    }

    private void setTextViewTextColor(int color) {
        // Only direct children of the scroll child are checked, so a text view nested inside
        // another layout keeps its color.
        for (int i = 0; i < _scrollView.getChildCount(); i++) {
            View v = _scrollView.getChildAt(i);
            if ( v instanceof TextViewGravityLight) {
                ((TextViewGravityLight)v).setTextColor(color);
            }
        }
    }

    /**
     * Tipo 0 adds only its input view, while tipos 1, 2 and 3 add a label and then an input. Any
     * other tipo adds nothing. The views go into _scrollView, which is the list getValues later
     * reads.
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
                    _scrollView.addView(opciones.get(i).getEtiquetaView(getActivity(), _opciones));
                    _scrollView.addView(opciones.get(i).getInputView(getActivity(), _opciones));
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
     * Only children with a tag are read, and a tag that is not valid JSON is skipped. Both
     * _scrollView and _perfil are dereferenced, so calling this before onCreateView or setPerfil
     * throws a NullPointerException.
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
                        // The cast only holds because a tipo 0 option is shown as a CheckBox.
                        opcion.setBooleanValue(((CheckBox)v).isChecked());
                        break;
                    case 1:
                        // A non-empty defaults list means the input is a Spinner, and the selected
                        // item's text is stored. Otherwise it is a plain text field.
                        if (opcion.getDefaults().size() > 0) {
                            Spinner tv = (Spinner)v;
                            opcion.setStringValue(tv.getSelectedItem().toString());
                        }else {
                            opcion.setStringValue(((EditTextGravityLight) v).getText().toString());
                        }
                        break;
                    case 2:
                        // Nothing is read for tipo 2, so the option is sent with the values parsed
                        // from its tag.
                        break;
                    case 3:
                        // "12" becomes 12 and a blank field 0.
                        String numero = ((EditTextGravityLight) v).getText().toString();
                        // Text that is not a whole number, such as "1.5", makes parseInt throw a
                        // NumberFormatException, which this method does not catch.
                        opcion.setNumberValue(numero.isEmpty() ? 0 : Integer.parseInt(numero));
                        break;
                    default:
                        // An unknown tipo skips the rest of the loop body, so that option is left
                        // out of the array.
                        continue;
                }

                // All four value slots are written for every option, and only the slot its tipo
                // set reflects the form.
                JSONObject o = new JSONObject();
                o.put("Id", opcion.getId());
                o.put("IdPerfil", opcion.getIdPerfil());
                o.put("ValorString", opcion.getStringValue());
                o.put("ValorDateTime", opcion.getDateValue());
                o.put("ValorNumber", opcion.getNumberValue());
                o.put("ValorBoolean", opcion.getBooleanValue());

                // Putting at the current length appends, so the options keep their on-screen
                // order.
                opciones.put(opciones.length(), o);
            }
        }

        // Id and Principal come from the stored profile and are not edited here. The text fields
        // supply what the user typed.
        JSONObject contacto = new JSONObject();
        contacto.put("Id", _perfil.getId());
        contacto.put("Nombre", _nombre.getText().toString());
        contacto.put("Calle", _calle.getText().toString());
        contacto.put("Poblacion", _poblacion.getText().toString());
        contacto.put("Provincia", _provincia.getText().toString());
        contacto.put("CodigoPostal", _codigoPostal.getText().toString());
        contacto.put("Telefono", _telefono.getText().toString());
        contacto.put("Email", _email.getText().toString());
        contacto.put("Principal", _perfil.getPrincipal());
        contacto.put("Perfiles", opciones);

        return contacto;
    }
}
