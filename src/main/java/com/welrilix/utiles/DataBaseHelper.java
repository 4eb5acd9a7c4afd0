/*
 * SQLite helper for fideliza.db that creates two tables on first open. PLATAFORMAS is keyed by the
 * platform id. TARJETAS has its own autoincrement key and an IDPLATAFORMA column holding a
 * platform id.
 */
package com.welrilix.utiles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos local con las plataformas y las tarjetas guardadas.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fideliza.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which then
     * has to migrate the tables.
     */
    private static final int DATABASE_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PLATAFORMAS (PLATAFORMAID INTEGER PRIMARY KEY, NOMBRE TEXT, SUSCRIPCION TEXT, LOGO TEXT, "
                + "COLOR TEXT, FIDELIZAR INTEGER, PLAZOFIDELIZAR INTEGER, INVITAR INTEGER, TRASPASOPUNTOS INTEGER, "
                + "RECOMPENSAANFITRION REAL, RECOMPENSAINVITADO REAL, URLALTACLIENTES TEXT)");
        // ID is the local row key and TARJETAID a separate stored id; IDPLATAFORMA has no
        // foreign-key constraint.
        db.execSQL("CREATE TABLE TARJETAS (ID INTEGER PRIMARY KEY AUTOINCREMENT, TARJETAID INTEGER, DESCRIPCION TEXT, "
                + "USUARIO TEXT, PASSWORD TEXT, NUMEROTARJETA TEXT, CODIGOREFERENCIA TEXT, IDPLATAFORMA INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Única versión: nada que migrar.
    }
}
