/*
 * Turns the client profile JSON into two parts built from its "Cuenta" and "Contacto" objects.
 * Each part reads its name and address fields straight from that same object. It parses its
 * "Perfiles" array into PerfilOpcion items through getDefaults, which stamps every item with the
 * part it came from. Each option then renders its own input and label views for a form, and its
 * values travel with the input view as a JSON string produced by toJSON.
 */
package com.welrilix.entidades;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.EditTextGravityLight;
import com.welrilix.customViews.TextViewGravityLight;
import com.welrilix.utiles.Helpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Perfil del cliente (/ficlientes/perfil): cuenta y contacto, cada uno con sus opciones.
 */
public class Perfil {

    private PerfilCuenta _cuenta;
    private PerfilContacto _contacto;

    /**
     * Both sub-objects are required: getJSONObject throws JSONException if "Cuenta" or "Contacto"
     * is missing or not an object, while fields inside them fall back to 0, "" or false through
     * opt* reads.
     */
    public Perfil(JSONObject json) throws JSONException {
        _cuenta = new PerfilCuenta(json.getJSONObject("Cuenta"));
        _contacto = new PerfilContacto(json.getJSONObject("Contacto"));
    }

    public PerfilCuenta getCuenta() { return _cuenta; }

    public PerfilContacto getContacto() { return _contacto; }

    public static class PerfilCuenta {
        private int _id;
        private String _nombre;
        private String _nombreFiscal;
        private Direccion _direccion;
        private ArrayList<PerfilOpcion> _opciones;

        public PerfilCuenta(JSONObject json) {
            _id = json.optInt("Id", 0);
            _nombre = json.optString("Nombre", "");
            _nombreFiscal = json.optString("NombreFiscal", "");
            // The address is read from the account object itself, so Calle, Email and the other
            // address keys sit beside Id and Nombre rather than in a nested object.
            _direccion = new Direccion(json);
            // 0 -> cuenta
            _opciones = PerfilOpcion.getDefaults(json.optJSONArray("Perfiles"), 0);
        }

        public int getId() { return _id; }

        public String getNombre() { return _nombre; }

        public String getNombreFiscal() { return _nombreFiscal; }

        public Direccion getDireccion() { return _direccion; }

        public ArrayList<PerfilOpcion> getOpciones() { return _opciones; }
    }

    public static class PerfilContacto {
        private int _id;
        private String _nombre;
        private boolean _principal;
        private Direccion _direccion;
        private ArrayList<PerfilOpcion> _opciones;

        public PerfilContacto(JSONObject json) {
            _id = json.optInt("Id", 0);
            _nombre = json.optString("Nombre", "");
            _principal = json.optBoolean("Principal", false);
            _direccion = new Direccion(json);
            // 1 -> contacto
            _opciones = PerfilOpcion.getDefaults(json.optJSONArray("Perfiles"), 1);
        }

        public int getId() { return _id; }

        public String getNombre() { return _nombre; }

        public Direccion getDireccion() { return _direccion; }

        public ArrayList<PerfilOpcion> getOpciones() { return _opciones; }

        public boolean getPrincipal() { return _principal; }
    }

    public static class Direccion {
        private String _calle;
        private String _poblacion;
        private String _provincia;
        private String _codigoPostal;
        private String _telefono;
        private String _email;

        /**
         * Each missing key becomes an empty string, so the getters never return null; the same
         * constructor serves the account and the contact object.
         */
        public Direccion(JSONObject json) {
            _calle = json.optString("Calle", "");
            _poblacion = json.optString("Poblacion", "");
            _provincia = json.optString("Provincia", "");
            _codigoPostal = json.optString("CodigoPostal", "");
            _telefono = json.optString("Telefono", "");
            _email = json.optString("Email", "");
        }

        public String getCalle() { return _calle; }

        public String getPoblacion() { return _poblacion; }

        public String getProvincia() { return _provincia; }

        public String getCodigoPostal() { return _codigoPostal; }

        public String getTelefono() { return _telefono; }

        public String getEmail() { return _email; }
    }

    /**
     * Opción de perfil. Tipo: 0 casilla, 1 desplegable (o texto sin Defaults), 2 fecha que no se
     * lee de vuelta, 3 numérica. La vista de entrada lleva como tag el JSON de la opción.
     */
    public static class PerfilOpcion {
        private int _id;
        private int _idPerfil;
        private String _etiqueta;
        private int _tipo;
        /**
         * Initialized here so the list exists, empty, even when the JSON has no "Defaults" array.
         */
        private ArrayList<String> _defaults = new ArrayList<>();
        private String _stringValue;
        private String _dateValue;
        private int _numberValue;
        private boolean _booleanValue;
        // 0 -> cuenta, 1 -> contacto
        private int _tipoPerfilConsumidor;

        /**
         * Only "Id" and "Tipo" are mandatory; getInt throws JSONException when either is missing
         * or not convertible to int, and getDefaults then drops the option.
         */
        public PerfilOpcion(JSONObject json) throws JSONException {
            _id = json.getInt("Id");
            _idPerfil = json.optInt("IdPerfil", 0);
            _etiqueta = json.optString("Nombre", "");
            _tipo = json.getInt("Tipo");
            JSONArray defaults = json.optJSONArray("Defaults");
            for (int i = 0; defaults != null && i < defaults.length(); i++)
                _defaults.add(defaults.getString(i));
            // isNull is true both for an absent key and for an explicit JSON null, so either way
            // the value stays Java null, which getInputView shows as an empty field or no matching
            // spinner selection.
            _stringValue = json.isNull("ValorString") ? null : json.getString("ValorString");
            _dateValue = json.isNull("ValorDateTime") ? null : json.getString("ValorDateTime");
            _numberValue = json.optInt("ValorNumber", 0);
            _booleanValue = json.optBoolean("ValorBoolean", false);
            // Only matters for direct use of the constructor, because getDefaults overwrites this
            // field with its own argument right after construction.
            _tipoPerfilConsumidor = json.optInt("TipoPerfilConsumidor", 0);
        }

        /**
         * Parses the array elements in order and returns an empty list for a null array. For
         * example, three entries where the second lacks "Tipo" or is not an object yield a
         * two-item list holding the first and third.
         */
        public static ArrayList<PerfilOpcion> getDefaults(JSONArray array, int tipoPerfilConsumidor) {
            ArrayList<PerfilOpcion> result = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                try {
                    PerfilOpcion opcion = new PerfilOpcion(array.getJSONObject(i));
                    // The caller's value replaces whatever TipoPerfilConsumidor the JSON carried,
                    // so ownership follows the parent object the array was read from.
                    opcion._tipoPerfilConsumidor = tipoPerfilConsumidor;
                    result.add(opcion);
                } catch (JSONException ex) {
                    // Una opción mal formada se omite.
                    ex.printStackTrace();
                }
            }
            return result;
        }

        public int getId() { return _id; }

        public int getIdPerfil() { return _idPerfil; }

        public String getEtiqueta() { return _etiqueta; }

        public int getTipo() { return _tipo; }

        public ArrayList<String> getDefaults() { return _defaults; }

        public int getTipoPerfilConsumidor() { return _tipoPerfilConsumidor; }

        public String getStringValue() { return _stringValue; }
        public void setStringValue(String value) { _stringValue = value; }

        public String getDateValue() { return _dateValue; }

        public int getNumberValue() { return _numberValue; }
        public void setNumberValue(int value) { _numberValue = value; }

        public boolean getBooleanValue() { return _booleanValue; }
        public void setBooleanValue(boolean value) { _booleanValue = value; }

        /**
         * Vista de entrada según el tipo. No se añade a contenedor; la añade quien llama.
         */
        public View getInputView(Context context, LinearLayout contenedor) {
            View view;
            // Any Tipo other than 0 to 3 reaches default and gets a plain text field.
            switch (_tipo) {
                case 0:
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(_etiqueta);
                    checkBox.setChecked(_booleanValue);
                    view = checkBox;
                    break;
                case 1:
                    if (_defaults.size() > 0) {
                        Spinner spinner = new Spinner(context);
                        spinner.setAdapter(new ArrayAdapter<>(context, R.layout.custom_spinner_item, _defaults));
                        // Selection is by exact string match against the defaults: defaults ["Sí",
                        // "No"] with value "No" select index 1, while a value not in the list, or
                        // null, leaves the spinner on its first item.
                        int index = _stringValue != null ? _defaults.indexOf(_stringValue) : -1;
                        if (index >= 0)
                            spinner.setSelection(index);
                        view = spinner;
                    } else {
                        view = getTexto(context);
                    }
                    break;
                case 2:
                    EditTextGravityLight fecha = new EditTextGravityLight(context);
                    // The stored date string goes through Helpers.LocalDateString for display; a
                    // null date shows an empty field.
                    fecha.setText(_dateValue != null ? Helpers.LocalDateString(_dateValue) : "");
                    view = fecha;
                    break;
                case 3:
                    EditTextGravityLight numero = new EditTextGravityLight(context);
                    // Numeric input type; an option without ValorNumber shows 0 because the
                    // constructor defaulted it.
                    numero.setInputType(InputType.TYPE_CLASS_NUMBER);
                    numero.setText(String.valueOf(_numberValue));
                    view = numero;
                    break;
                default:
                    view = getTexto(context);
                    break;
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The tag is a string snapshot taken now: later edits in the view change neither it
            // nor this object, and only the setters change what a later toJSON produces.
            view.setTag(toJSON().toString());
            return view;
        }

        /**
         * Builds a full-width label with the option's name; as with getInputView, adding it to a
         * container is left to the caller.
         */
        public View getEtiquetaView(Context context, LinearLayout contenedor) {
            TextViewGravityLight etiqueta = new TextViewGravityLight(context);
            etiqueta.setText(_etiqueta);
            etiqueta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return etiqueta;
        }

        /**
         * Free-text field shared by type 1 options without defaults and by unknown types; a null
         * string shows empty.
         */
        private EditTextGravityLight getTexto(Context context) {
            EditTextGravityLight texto = new EditTextGravityLight(context);
            texto.setText(_stringValue != null ? _stringValue : "");
            return texto;
        }

        /**
         * Writes the same keys the constructor reads, so new PerfilOpcion(toJSON()) restores the
         * option; a put error is only printed and the object built so far is returned.
         */
        private JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("Id", _id);
                json.put("IdPerfil", _idPerfil);
                json.put("Nombre", _etiqueta);
                json.put("Tipo", _tipo);
                json.put("Defaults", new JSONArray(_defaults));
                // org.json's put with a null value removes the key instead of writing JSON null,
                // so a null string or date is simply absent and the constructor's isNull check
                // reads it back as null.
                json.put("ValorString", _stringValue);
                json.put("ValorDateTime", _dateValue);
                json.put("ValorNumber", _numberValue);
                json.put("ValorBoolean", _booleanValue);
                json.put("TipoPerfilConsumidor", _tipoPerfilConsumidor);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return json;
        }
    }
}
