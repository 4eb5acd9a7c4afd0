/*
 * Wraps a service response and turns its response field, Base64 image text, into a Bitmap.
 */
package com.welrilix.services.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.welrilix.services.ServiceResponse;

import org.json.JSONObject;

/**
 * Respuesta de /fiplataformas/logo: "response" es el PNG en Base64.
 */
public class ActionObtenerLogoResponse extends ServiceResponse {

    /**
     * The context is not used; only the JSON is kept, by the superclass.
     */
    public ActionObtenerLogoResponse(Context context, JSONObject jsonResponse) {
        super(jsonResponse);
    }

    public Bitmap getLogo() {
        Object logo = getResponse();
        if (logo == null)
            return null;
        // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(logo.toString(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
