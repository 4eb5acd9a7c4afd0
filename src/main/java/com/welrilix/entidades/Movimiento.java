/*
 * Movement parsed from JSON, where "Id" is required and every other field falls back to zero or an
 * empty string. The nested "Cuenta" object and "Productos" array become the inner Cuenta and
 * Producto classes. A missing Cuenta still yields a Cuenta with empty fields, and a missing array
 * leaves the product list empty, so neither getter returns null.
 */
package com.welrilix.entidades;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movimiento {

    private int _id;
    private int _tipo;
    private String _numero;
    private double _numeroFra;
    // "yyyy-MM-dd'T'HH:mm:ss"
    private String _fecha;
    private double _importe;
    private Cuenta _cuenta;
    private ArrayList<Producto> _productos = new ArrayList<>();

    public Movimiento(JSONObject json) throws JSONException {
        _id = json.getInt("Id");
        _tipo = json.optInt("Tipo", 0);
        _numero = json.optString("Numero", "");
        // optDouble also returns the 0 fallback when the value is present but cannot be read as a
        // number.
        _numeroFra = json.optDouble("NumeroFra", 0);
        _fecha = json.optString("Fecha", "");
        _importe = json.optDouble("Importe", 0);
        JSONObject cuenta = json.optJSONObject("Cuenta");
        // An empty JSONObject makes Cuenta fill both fields with empty strings instead of leaving
        // _cuenta null.
        _cuenta = new Cuenta(cuenta != null ? cuenta : new JSONObject());
        JSONArray productos = json.optJSONArray("Productos");
        // The null check sits in the loop condition, so a missing array runs no iterations;
        // getJSONObject still throws JSONException if an element is not an object.
        for (int i = 0; productos != null && i < productos.length(); i++)
            _productos.add(new Producto(productos.getJSONObject(i)));
    }

    public int getId() { return _id; }

    public int getTipo() { return _tipo; }

    public String getNumero() { return _numero; }

    public double getNumeroFra() { return _numeroFra; }

    public String getFecha() { return _fecha; }

    public double getImporte() { return _importe; }

    public Cuenta getCuenta() { return _cuenta; }

    public ArrayList<Producto> getProductos() { return _productos; }

    public static class Cuenta {
        private String _nif;
        private String _nombre;

        public Cuenta(JSONObject json) {
            _nif = json.optString("Nif", "");
            _nombre = json.optString("Nombre", "");
        }

        public String getNif() { return _nif; }

        public String getNombre() { return _nombre; }
    }

    public static class Producto {
        private String _descripcion;
        private double _cantidad;
        private double _importe;

        /**
         * Never throws: absent fields become empty text or 0.
         */
        public Producto(JSONObject json) {
            _descripcion = json.optString("Descripcion", "");
            _cantidad = json.optDouble("Cantidad", 0);
            _importe = json.optDouble("Importe", 0);
        }

        public String getDescripcion() { return _descripcion; }

        public double getCantidad() { return _cantidad; }

        public double getImporte() { return _importe; }
    }
}
