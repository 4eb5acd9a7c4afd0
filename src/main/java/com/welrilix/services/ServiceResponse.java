package com.welrilix.services;

import org.json.JSONObject;

/**
 * Sobre de las respuestas del servicio: {"success","code","message","response","data"}.
 */
public class ServiceResponse {

    private JSONObject _json;

    public ServiceResponse(JSONObject json) {
        _json = json != null ? json : new JSONObject();
    }

    public ServiceResponse(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            json = new JSONObject();
        }
        _json = json;
    }

    public boolean getSuccess() { return _json.optBoolean("success", false); }

    public int getCode() { return _json.optInt("code", 0); }

    public String getMessage() { return _json.optString("message", ""); }

    /**
     * JSONObject, JSONArray o valor simple; null si falta o es null.
     */
    public Object getResponse() {
        Object response = _json.opt("response");
        return response == JSONObject.NULL ? null : response;
    }

    /**
     * Estado cifrado; null si falta.
     */
    public String getData() {
        return _json.isNull("data") ? null : _json.optString("data");
    }
}
