/*
 * Holds one associate read from JSON: "Nombre" is required and throws JSONException when absent,
 * while "Direccion" falls back to an empty string.
 */
package com.welrilix.entidades;

import org.json.JSONException;
import org.json.JSONObject;

public class Asociado {

    private String _nombre;
    private String _direccion;

    public Asociado(JSONObject json) throws JSONException {
        _nombre = json.getString("Nombre");
        _direccion = json.optString("Direccion", "");
    }

    public String getNombre() { return _nombre; }

    public String getDireccion() { return _direccion; }
}
