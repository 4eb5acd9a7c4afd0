/*
 * Parses an Id and Nombre sector entry with 0 and "" defaults; toString returns the name for
 * display. getDefaults keeps array order, skips elements that are not objects, and returns an
 * empty list for null.
 */
package com.welrilix.entidades;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectorItem {

    private int _id;
    private String _nombre;

    public SectorItem(JSONObject json) {
        _id = json.optInt("Id", 0);
        _nombre = json.optString("Nombre", "");
    }

    public int getId() { return _id; }

    public String getNombre() { return _nombre; }

    @Override
    public String toString() { return _nombre; }

    public static ArrayList<SectorItem> getDefaults(JSONArray array) {
        ArrayList<SectorItem> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null)
                result.add(new SectorItem(o));
        }
        return result;
    }
}
