/*
 * Turns a card-validation service response into typed fields. The base class parses the reply, and
 * the constructor copies its JSON values into token, card id, user, name, reward label, points,
 * referral code, an optional platform and a list of associates, using defaults when the reply or a
 * key is missing. Separately, createStateFromData decrypts the base class's data string with a key
 * from the resources and splits it into four parts to build an ActionValidarTarjetaState. The
 * context kept at construction is only needed for that second step.
 */
package com.welrilix.services.actions;

import android.content.Context;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Asociado;
import com.welrilix.entidades.Plataforma;
import com.welrilix.services.ServiceResponse;
import com.welrilix.utiles.RijndaelCrypt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionValidarTarjetaResponse extends ServiceResponse {

    /**
     * Kept only so createStateFromData can read the encryption key from the app resources;
     * inicializate does not use it.
     */
    private Context _context;
    private String _token;
    private int _idTarjeta;
    private String _usuario;
    private String _nombre;
    private String _textoRecompensa;
    private double _puntos;
    private String _codigoReferencia;
    private Plataforma _plataforma;
    private ArrayList<Asociado> _asociados;

    private Context getContext() {
        return _context;
    }

    public String getToken() { return _token; }

    public int getIdTarjeta() {
        return _idTarjeta;
    }

    public String getUsuario() {
        return _usuario;
    }

    public String getNombre() {
        return _nombre;
    }

    public String getTextoRecompensa() {
        return _textoRecompensa;
    }

    public double getPuntos() {
        return _puntos;
    }

    public String getCodigoReferencia() {
        return _codigoReferencia;
    }

    public Plataforma getPlataforma() {
        return _plataforma;
    }

    public ArrayList<Asociado> getAsociados() {
        return _asociados;
    }

    //region Init Methods

    public ActionValidarTarjetaResponse(Context context, String stringResponse) {
        super(stringResponse);
        _context = context;
        inicializate();
    }

    public ActionValidarTarjetaResponse(Context context, JSONObject jsonResponse) {
        super(jsonResponse);
        _context = context;
        inicializate();
    }

    /**
     * Reads the object the base constructor parsed, so it must run after super(); both
     * constructors call it last. With no parsed object, every field gets the same default that the
     * optXxx calls use for a missing key: empty strings, id 0, points 0, label "Recompensas" and
     * an empty list. The platform stays null whenever it is absent.
     */
    private void inicializate() {
        JSONObject parsedData = (JSONObject) getResponse();

        if (parsedData == null) {
            _token = "";
            _idTarjeta = 0;
            _usuario = "";
            _nombre = "";
            _textoRecompensa = "Recompensas";
            _puntos = 0;
            _codigoReferencia = "";
            _plataforma = null;
            _asociados = new ArrayList<>();
        } else {
            _token = parsedData.optString("Token", "");
            _idTarjeta = parsedData.optInt("Id",0);
            _usuario = parsedData.optString("Usuario","");
            _nombre = parsedData.optString("Nombre","");
            _textoRecompensa = parsedData.optString("TextoRecompensa","Recompensas");
            _puntos = parsedData.optDouble("Puntos",0.0);
            _codigoReferencia = parsedData.optString("CodigoReferencia","");
            _asociados = new ArrayList<>();

            JSONObject jsonPlataforma = parsedData.optJSONObject("Plataforma");
            // Platform booleans are stored as 1 or 0, so PermiteInvitar true becomes 1. The fourth
            // constructor argument is always passed as an empty string.
            if (jsonPlataforma != null) {
                _plataforma = new Plataforma(
                        jsonPlataforma.optInt("Id", 0),
                        jsonPlataforma.optString("Nombre",""),
                        jsonPlataforma.optString("Suscripcion",""),
                        "",
                        jsonPlataforma.optString("Color",""),
                        jsonPlataforma.optBoolean("PermiteFidelizar",false) ? 1 : 0,
                        jsonPlataforma.optInt("PlazoFidelizar",0),
                        jsonPlataforma.optBoolean("PermiteInvitar",false) ? 1 : 0,
                        jsonPlataforma.optBoolean("PermiteTraspasos",false) ? 1 : 0,
                        jsonPlataforma.optDouble("RecompensaAnfitrion",0.0),
                        jsonPlataforma.optDouble("RecompensaInvitado",0.0),
                        jsonPlataforma.optString("URLAltaClientes",""));
            }

            JSONArray jsonAsociados = parsedData.optJSONArray("Asociados");
            if (jsonAsociados != null && jsonAsociados.length() > 0) {
                for (int i = 0; i < jsonAsociados.length(); i++) {
                    // Each associate is parsed on its own, so a malformed entry is logged and
                    // skipped while the rest are still added. With three entries and the second
                    // not an object, the list ends with two.
                    try {
                        Asociado asociado = new Asociado(jsonAsociados.getJSONObject(i));
                        _asociados.add(asociado);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no data, or when the decrypted text does not split into exactly
     * four parts.
     */
    public ActionValidarTarjetaState createStateFromData(Boolean decrypt) {
        String data = getData();
        if (data != null && !data.isEmpty()) {
            RijndaelCrypt cryptService = new RijndaelCrypt(getContext().getResources().getString(R.string.Rijndael_key));

            String plainText = cryptService.decrypt(data);

            // split takes a regular expression, so the dollar signs are escaped to match the
            // literal separator $DATA$.
            String stateSeparator = "\\$DATA\\$";
            String[] params = plainText.split(stateSeparator);
            if (params.length != 4) {
                return null;
            }

            // The parts are passed in the order 0, 3, 1, 2, so the state's second constructor
            // argument is the last part of the decrypted text.
            return new ActionValidarTarjetaState(params[0], params[3], params[1], params[2], decrypt);
        }
        return null;
    }

    //endregion
}
