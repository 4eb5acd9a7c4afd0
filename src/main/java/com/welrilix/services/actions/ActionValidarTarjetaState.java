/*
 * Holds the four credentials of one card validation request and renders them as a URL-encoded
 * query string.
 */
package com.welrilix.services.actions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Datos de /fitarjetas/validar. toString da la misma query que getParamsString (se guarda como
 * ACTIVE en las preferencias).
 */
public class ActionValidarTarjetaState {

    private String _suscripcion;
    private String _tarjeta;
    private String _usuario;
    private String _pwd;
    /**
     * Boxed, so it may be null; it is not part of the query string.
     */
    private Boolean _reintentar;

    public ActionValidarTarjetaState(String suscripcion, String tarjeta, String usuario, String pwd, Boolean reintentar) {
        _suscripcion = suscripcion;
        _tarjeta = tarjeta;
        _usuario = usuario;
        _pwd = pwd;
        _reintentar = reintentar;
    }

    public String getSuscripcion() { return _suscripcion; }

    public String getTarjeta() { return _tarjeta; }

    public String getUsuario() { return _usuario; }

    public String getPwd() { return _pwd; }

    public Boolean getReintentar() { return _reintentar; }

    /**
     * Every value is encoded, so for example usuario "ana b" and pwd "a&b" become usuario=ana+b
     * and pwd=a%26b; a null field becomes an empty value.
     */
    public String getParamsString() {
        return String.format("suscripcion=%s&tarjeta=%s&usuario=%s&pwd=%s",
                encode(_suscripcion), encode(_tarjeta), encode(_usuario), encode(_pwd));
    }

    @Override
    public String toString() {
        return getParamsString();
    }

    private static String encode(String valor) {
        if (valor == null)
            return "";
        try {
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this raw-value fallback is
            // not reached in practice.
            return valor;
        }
    }
}
