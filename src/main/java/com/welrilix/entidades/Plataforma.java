/*
 * Serves both as a platform record and, when built with a DataBaseHelper, as the accessor for the
 * PLATAFORMAS table. Get runs a query sorted by PLATAFORMAID and turns each row into a record
 * through fromCursor. Insert and Update turn a record into column values through toValues, so both
 * directions use the same column names. Because fromCursor looks columns up by name, Tarjeta
 * reuses it on rows of its join. Records from the other constructors have no helper, so calling
 * the data-access methods on them throws NullPointerException.
 */
package com.welrilix.entidades;

import android.content.ContentValues;
import android.database.Cursor;

import com.welrilix.utiles.DataBaseHelper;

import java.util.ArrayList;

/**
 * Plataforma y acceso a la tabla PLATAFORMAS. Los indicadores (Fidelizar, Invitar, TraspasoPuntos)
 * son 1 o 0.
 */
public class Plataforma {

    private DataBaseHelper _dbHelper;

    private int _id;
    private String _nombre;
    private String _suscripcion;
    private String _logo;
    private String _color;
    private int _fidelizar;
    private int _plazoFidelizar;
    private int _invitar;
    private int _traspasoPuntos;
    private double _recompensaAnfitrion;
    private double _recompensaInvitado;
    private String _urlAltaClientes;

    /**
     * Empty record; Tarjeta starts every card with one so it has a Plataforma object before one is
     * read or set.
     */
    public Plataforma() {
    }

    public Plataforma(DataBaseHelper dbHelper) {
        _dbHelper = dbHelper;
    }

    public Plataforma(int id, String nombre, String suscripcion, String logo, String color, int fidelizar, int plazoFidelizar,
                      int invitar, int traspasoPuntos, double recompensaAnfitrion, double recompensaInvitado, String urlAltaClientes) {
        _id = id;
        _nombre = nombre;
        _suscripcion = suscripcion;
        _logo = logo;
        _color = color;
        _fidelizar = fidelizar;
        _plazoFidelizar = plazoFidelizar;
        _invitar = invitar;
        _traspasoPuntos = traspasoPuntos;
        _recompensaAnfitrion = recompensaAnfitrion;
        _recompensaInvitado = recompensaInvitado;
        _urlAltaClientes = urlAltaClientes;
    }

    //region Getters / Setters

    public int getId() { return _id; }
    public void setId(int id) { _id = id; }

    public String getNombre() { return _nombre; }
    public void setNombre(String nombre) { _nombre = nombre; }

    public String getSuscripcion() { return _suscripcion; }
    public void setSuscripcion(String suscripcion) { _suscripcion = suscripcion; }

    public String getLogo() { return _logo; }

    public String getColor() { return _color; }
    public void setColor(String color) { _color = color; }

    public int getFidelizar() { return _fidelizar; }
    public void setFidelizar(int fidelizar) { _fidelizar = fidelizar; }

    public int getPlazoFidelizar() { return _plazoFidelizar; }
    public void setPlazoFidelizar(int plazoFidelizar) { _plazoFidelizar = plazoFidelizar; }

    public int getInvitar() { return _invitar; }
    public void setInvitar(int invitar) { _invitar = invitar; }

    public int getTraspasoPuntos() { return _traspasoPuntos; }
    public void setTraspasoPuntos(int traspasoPuntos) { _traspasoPuntos = traspasoPuntos; }

    public double getRecompensaAnfitrion() { return _recompensaAnfitrion; }
    public void setRecompensaAnfitrion(double recompensaAnfitrion) { _recompensaAnfitrion = recompensaAnfitrion; }

    public double getRecompensaInvitado() { return _recompensaInvitado; }
    public void setRecompensaInvitado(double recompensaInvitado) { _recompensaInvitado = recompensaInvitado; }

    public String getUrlAltaClientes() { return _urlAltaClientes; }
    public void setUrlAltaClientes(String urlAltaClientes) { _urlAltaClientes = urlAltaClientes; }

    //endregion

    //region Acceso a datos

    public ArrayList<Plataforma> Get() {
        // A null selection makes the query return every row.
        return Get(null);
    }

    /**
     * where se usa tal cual como selección, p. ej. "PLATAFORMAID = 3".
     */
    public ArrayList<Plataforma> Get(String where) {
        ArrayList<Plataforma> result = new ArrayList<>();
        // Null columns select all columns; rows come sorted by PLATAFORMAID ascending.
        Cursor c = _dbHelper.getReadableDatabase().query("PLATAFORMAS", null, where, null, null, null, "PLATAFORMAID");
        // The finally closes the cursor even when fromCursor throws, for example
        // IllegalArgumentException from getColumnIndexOrThrow when a column is missing.
        try {
            while (c.moveToNext())
                result.add(fromCursor(c));
        } finally {
            c.close();
        }
        return result;
    }

    public void Insert(Plataforma plataforma) {
        // PLATAFORMAID is written from the record, so the caller supplies the id;
        // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
        // which is why AgregarTarjetaActivity checks for the id and picks Update or Insert.
        _dbHelper.getWritableDatabase().insert("PLATAFORMAS", null, toValues(plataforma));
    }

    public void Update(Plataforma plataforma) {
        // Matches on the record's own id and rewrites every column, PLATAFORMAID included with the
        // same value; if no row has that id nothing changes.
        _dbHelper.getWritableDatabase().update("PLATAFORMAS", toValues(plataforma), "PLATAFORMAID = ?",
                new String[] { String.valueOf(plataforma.getId()) });
    }

    /**
     * Lee las columnas de PLATAFORMAS de la fila actual (también sirve para el join con TARJETAS).
     */
    static Plataforma fromCursor(Cursor c) {
        // Reads only the current row and never moves the cursor, so the caller's loop controls
        // iteration.
        return new Plataforma(
                c.getInt(c.getColumnIndexOrThrow("PLATAFORMAID")),
                c.getString(c.getColumnIndexOrThrow("NOMBRE")),
                c.getString(c.getColumnIndexOrThrow("SUSCRIPCION")),
                c.getString(c.getColumnIndexOrThrow("LOGO")),
                c.getString(c.getColumnIndexOrThrow("COLOR")),
                c.getInt(c.getColumnIndexOrThrow("FIDELIZAR")),
                c.getInt(c.getColumnIndexOrThrow("PLAZOFIDELIZAR")),
                c.getInt(c.getColumnIndexOrThrow("INVITAR")),
                c.getInt(c.getColumnIndexOrThrow("TRASPASOPUNTOS")),
                c.getDouble(c.getColumnIndexOrThrow("RECOMPENSAANFITRION")),
                c.getDouble(c.getColumnIndexOrThrow("RECOMPENSAINVITADO")),
                c.getString(c.getColumnIndexOrThrow("URLALTACLIENTES")));
    }

    private static ContentValues toValues(Plataforma p) {
        ContentValues v = new ContentValues();
        // These column names must match those read in fromCursor for a saved record to read back
        // unchanged.
        v.put("PLATAFORMAID", p.getId());
        v.put("NOMBRE", p.getNombre());
        v.put("SUSCRIPCION", p.getSuscripcion());
        v.put("LOGO", p.getLogo());
        v.put("COLOR", p.getColor());
        v.put("FIDELIZAR", p.getFidelizar());
        v.put("PLAZOFIDELIZAR", p.getPlazoFidelizar());
        v.put("INVITAR", p.getInvitar());
        v.put("TRASPASOPUNTOS", p.getTraspasoPuntos());
        v.put("RECOMPENSAANFITRION", p.getRecompensaAnfitrion());
        v.put("RECOMPENSAINVITADO", p.getRecompensaInvitado());
        v.put("URLALTACLIENTES", p.getUrlAltaClientes());
        return v;
    }

    //endregion
}
