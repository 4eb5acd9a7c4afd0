package com.welrilix.entidades;

import com.welrilix.utiles.AppFideliza;
import com.welrilix.utiles.Helpers;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Elemento del selector de plataformas. toString da el nombre que muestra el Spinner.
 */
public class SuscripcionItem {

    private int _id;
    private String _nombre;

    public SuscripcionItem(JSONObject json) {
        this(json.optInt("Id", 0), json.optString("Nombre", ""));
    }

    private SuscripcionItem(int id, String nombre) {
        _id = id;
        _nombre = nombre;
    }

    public int getId() { return _id; }

    public String getNombre() { return _nombre; }

    @Override
    public String toString() { return _nombre; }

    /**
     * Lo que muestra el selector antes de que responda el servicio: la suscripción de la app.
     */
    public static ArrayList<SuscripcionItem> getDefaults() {
        ArrayList<SuscripcionItem> result = new ArrayList<>();
        AppFideliza app = AppFideliza.getInstance();
        result.add(new SuscripcionItem(Helpers.GetIdSuscripcion(app), Helpers.GetNombreSuscripcion(app)));
        return result;
    }
}
