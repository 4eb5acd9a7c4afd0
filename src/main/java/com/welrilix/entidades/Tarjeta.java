/*
 * Holds a card and, when built with a DataBaseHelper, reads and writes the TARJETAS table. Get
 * joins each card row to its PLATAFORMAS row and builds both the card and, through
 * Plataforma.fromCursor, its platform from that single row. Insert, Update and Delete go through
 * toValues and the local ID. The JSON constructor fills only the fields of a search result, and
 * groupbyPlataforma buckets any card list by platform id.
 */
package com.welrilix.entidades;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.welrilix.utiles.DataBaseHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tarjeta y acceso a la tabla TARJETAS. Las leídas de la base de datos llevan su Plataforma.
 */
public class Tarjeta {

    private DataBaseHelper _dbHelper;

    // ID local (fila de TARJETAS); TarjetaId es el del servicio.
    private int _id;
    private int _tarjetaId;
    private String _descripcion;
    private String _usuario;
    private String _password;
    private String _numeroTarjeta;
    private String _codigoReferencia;
    private int _idPlataforma;
    /**
     * Starts as an empty Plataforma so getPlataforma is non-null even for cards never read from
     * the database.
     */
    private Plataforma _plataforma = new Plataforma();

    public Tarjeta() {
    }

    public Tarjeta(DataBaseHelper dbHelper) {
        _dbHelper = dbHelper;
    }

    /**
     * Resultado de /firegistro/buscar.
     */
    public Tarjeta(JSONObject json) {
        // Only id, number, description and platform id come from the search result; user, password
        // and reference stay null.
        _tarjetaId = json.optInt("Id", 0);
        _numeroTarjeta = json.optString("Numero", "");
        _descripcion = json.optString("Descripcion", "");
        _idPlataforma = json.optInt("IdPlataforma", 0);
        // The placeholder platform gets just the id; its other fields keep their defaults.
        _plataforma.setId(_idPlataforma);
    }

    public Tarjeta(int id, int tarjetaId, String descripcion, String usuario, String password, String numeroTarjeta,
                   String codigoReferencia, int idPlataforma) {
        _id = id;
        _tarjetaId = tarjetaId;
        _descripcion = descripcion;
        _usuario = usuario;
        _password = password;
        _numeroTarjeta = numeroTarjeta;
        _codigoReferencia = codigoReferencia;
        _idPlataforma = idPlataforma;
    }

    //region Getters / Setters

    public int getId() { return _id; }
    public void setId(int id) { _id = id; }

    public int getTarjetaId() { return _tarjetaId; }

    public String getDescripcion() { return _descripcion; }

    public String getUsuario() { return _usuario; }
    public void setUsuario(String usuario) { _usuario = usuario; }

    public String getPassword() { return _password; }
    public void setPassword(String password) { _password = password; }

    public String getNumeroTarjeta() { return _numeroTarjeta; }

    public String getCodigoReferencia() { return _codigoReferencia; }
    public void setCodigoReferencia(String codigoReferencia) { _codigoReferencia = codigoReferencia; }

    public int getIdPlataforma() { return _idPlataforma; }

    public Plataforma getPlataforma() { return _plataforma; }
    public void setPlataforma(Plataforma plataforma) { _plataforma = plataforma; }

    //endregion

    //region Acceso a datos

    public ArrayList<Tarjeta> Get() {
        return Get(null);
    }

    /**
     * where se usa tal cual como selección sobre TARJETAS unida a PLATAFORMAS.
     */
    public ArrayList<Tarjeta> Get(String where) {
        ArrayList<Tarjeta> result = new ArrayList<>();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("TARJETAS INNER JOIN PLATAFORMAS ON TARJETAS.IDPLATAFORMA = PLATAFORMAS.PLATAFORMAID");
        // Because of the inner join, a card whose IDPLATAFORMA has no PLATAFORMAS row is left out;
        // rows come sorted by the card's local ID.
        Cursor c = qb.query(_dbHelper.getReadableDatabase(), null, where, null, null, null, "TARJETAS.ID");
        try {
            while (c.moveToNext()) {
                Tarjeta t = new Tarjeta(
                        c.getInt(c.getColumnIndexOrThrow("ID")),
                        c.getInt(c.getColumnIndexOrThrow("TARJETAID")),
                        c.getString(c.getColumnIndexOrThrow("DESCRIPCION")),
                        c.getString(c.getColumnIndexOrThrow("USUARIO")),
                        c.getString(c.getColumnIndexOrThrow("PASSWORD")),
                        c.getString(c.getColumnIndexOrThrow("NUMEROTARJETA")),
                        c.getString(c.getColumnIndexOrThrow("CODIGOREFERENCIA")),
                        c.getInt(c.getColumnIndexOrThrow("IDPLATAFORMA")));
                // The same cursor row holds the joined platform columns, so the platform is read
                // without a second query.
                t.setPlataforma(Plataforma.fromCursor(c));
                result.add(t);
            }
        } finally {
            c.close();
        }
        return result;
    }

    public void Insert(Tarjeta tarjeta) {
        // toValues does not write ID, so whatever local id the object holds, for instance 0, is
        // ignored on insert.
        _dbHelper.getWritableDatabase().insert("TARJETAS", null, toValues(tarjeta));
    }

    public void Update(Tarjeta tarjeta) {
        // Selects the row by local ID; since toValues never writes ID, an update cannot change it.
        _dbHelper.getWritableDatabase().update("TARJETAS", toValues(tarjeta), "ID = ?",
                new String[] { String.valueOf(tarjeta.getId()) });
    }

    public void Delete(Tarjeta tarjeta) {
        // Deletes by local ID only; the card's platform row stays in PLATAFORMAS.
        _dbHelper.getWritableDatabase().delete("TARJETAS", "ID = ?",
                new String[] { String.valueOf(tarjeta.getId()) });
    }

    /**
     * Agrupa por IdPlataforma conservando el orden de la lista.
     */
    public Map<Integer, List<Tarjeta>> groupbyPlataforma(List<Tarjeta> tarjetas) {
        // LinkedHashMap keeps keys in order of first appearance: cards with platform ids 2, 5, 2
        // give {2: [first, third], 5: [second]}, and an empty list gives an empty map.
        Map<Integer, List<Tarjeta>> result = new LinkedHashMap<>();
        for (Tarjeta t : tarjetas) {
            List<Tarjeta> grupo = result.get(t.getIdPlataforma());
            if (grupo == null) {
                grupo = new ArrayList<>();
                result.put(t.getIdPlataforma(), grupo);
            }
            grupo.add(t);
        }
        return result;
    }

    private static ContentValues toValues(Tarjeta t) {
        ContentValues v = new ContentValues();
        v.put("TARJETAID", t.getTarjetaId());
        v.put("DESCRIPCION", t.getDescripcion());
        v.put("USUARIO", t.getUsuario());
        v.put("PASSWORD", t.getPassword());
        v.put("NUMEROTARJETA", t.getNumeroTarjeta());
        v.put("CODIGOREFERENCIA", t.getCodigoReferencia());
        v.put("IDPLATAFORMA", t.getIdPlataforma());
        return v;
    }

    //endregion
}
