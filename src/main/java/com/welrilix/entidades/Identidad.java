/*
 * Holds the active session: service token, holder name, card, reward text, point balance and
 * associates. Colour and platform name are not stored but derived on each call from the card's
 * platform, with COLOR_DEFECTO when the colour cannot be parsed. getDefault builds an empty
 * session with zero points and no associates.
 */
package com.welrilix.entidades;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * Sesión activa: token del servicio, titular, tarjeta y saldo.
 */
public class Identidad {

    // Color cuando la plataforma no trae uno válido.
    private static final int COLOR_DEFECTO = 0xFF37474F;

    private String _token;
    private String _nombre;
    private Tarjeta _tarjeta;
    private String _textoRecompensa;
    private double _puntos;
    private ArrayList<Asociado> _asociados;

    public Identidad(Context context, String token, String nombre, Tarjeta tarjeta, String textoRecompensa, double puntos,
                     ArrayList<Asociado> asociados) {
        _token = token;
        _nombre = nombre;
        _tarjeta = tarjeta;
        _textoRecompensa = textoRecompensa;
        _puntos = puntos;
        _asociados = asociados;
    }

    public Identidad(Context context, String token, String nombre, Tarjeta tarjeta, String textoRecompensa, double puntos) {
        // Without associates the list starts empty rather than null.
        this(context, token, nombre, tarjeta, textoRecompensa, puntos, new ArrayList<Asociado>());
    }

    /**
     * Identidad vacía mientras no hay ninguna activa (tarjeta y plataforma vacías).
     */
    public static Identidad getDefault() {
        return new Identidad(null, "", "", new Tarjeta(), "", 0.0);
    }

    public String getToken() { return _token; }

    public String getNombre() { return _nombre; }

    public Tarjeta getTarjeta() { return _tarjeta; }

    public String getTextoRecompensa() { return _textoRecompensa; }

    public double getPuntos() { return _puntos; }

    /**
     * The balance is the only value that can change after construction.
     */
    public void setPuntos(double puntos) { _puntos = puntos; }

    public ArrayList<Asociado> getAsociados() { return _asociados; }

    public int getColor() {
        try {
            // Catching Exception also covers a null platform or null colour string; "#FF5722"
            // parses, while anything that throws gives COLOR_DEFECTO.
            return Color.parseColor(_tarjeta.getPlataforma().getColor());
        } catch (Exception e) {
            return COLOR_DEFECTO;
        }
    }

    /**
     * Nombre de la plataforma de la tarjeta.
     */
    public String getPlataforma() {
        // Unlike getColor there is no fallback, so a null platform throws here.
        return _tarjeta.getPlataforma().getNombre();
    }
}
