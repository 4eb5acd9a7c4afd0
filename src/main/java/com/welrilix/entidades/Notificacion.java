/*
 * Holds a notification's id, platform, type and card-number-to-quantity map, all set once by the
 * constructor; the map is kept and returned by reference, not copied.
 */
package com.welrilix.entidades;

import java.util.HashMap;

public class Notificacion {

    private int _id;
    private String _plataforma;
    private String _tipo;
    // Número de tarjeta -> cantidad.
    private HashMap<String, Integer> _tarjetas;

    public Notificacion(int id, String plataforma, String tipo, HashMap<String, Integer> tarjetas) {
        _id = id;
        _plataforma = plataforma;
        _tipo = tipo;
        _tarjetas = tarjetas;
    }

    public int getId() { return _id; }

    public String getPlataforma() { return _plataforma; }

    public String getTipo() { return _tipo; }

    public HashMap<String, Integer> getTarjetas() { return _tarjetas; }
}
