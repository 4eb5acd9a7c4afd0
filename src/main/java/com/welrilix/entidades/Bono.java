/*
 * Voucher parsed from JSON, where only "Id" is required (missing or non-integer throws
 * JSONException) and title, description, state and end date fall back to empty strings, with the
 * end date kept as raw text.
 */
package com.welrilix.entidades;

import org.json.JSONException;
import org.json.JSONObject;

public class Bono {

    private int _id;
    private String _titulo;
    private String _descripcion;
    private String _estado;
    // "yyyy-MM-dd'T'HH:mm:ss"
    private String _fechaFin;

    public Bono(JSONObject json) throws JSONException {
        _id = json.getInt("Id");
        _titulo = json.optString("Titulo", "");
        _descripcion = json.optString("Descripcion", "");
        _estado = json.optString("Estado", "");
        _fechaFin = json.optString("FechaFin", "");
    }

    public int getId() { return _id; }

    public String getTitulo() { return _titulo; }

    public String getDescripcion() { return _descripcion; }

    public String getEstado() { return _estado; }

    public String getFechaFin() { return _fechaFin; }
}
