/*
 * WSListener for a points transfer, using the activity that AppFideliza currently tracks. On
 * success with a response object, it stores the returned Puntos in the identity. It updates the
 * menu figure only when that activity is a MenuActivity.
 */
package com.welrilix.utiles;

import android.widget.Toast;

import com.welrilix.fideliza.AppActivity;
import com.welrilix.fideliza.MenuActivity;
import com.welrilix.services.ServiceResponse;
import com.welrilix.services.WSListener;

import org.json.JSONObject;

/**
 * Respuesta de "/fitarjetas/traspasopuntos": muestra el mensaje del servicio y, si el envío se
 * aceptó, aplica el nuevo saldo a la identidad y al menú.
 */
public class TraspasoWSHandler implements WSListener {

    @Override
    public void responseReceived(JSONObject data, String action, Object tag) {
        AppFideliza delegate = AppFideliza.getInstance();
        AppActivity activity = delegate.getCurrentActivity();
        ServiceResponse response = new ServiceResponse(data);

        // Shown for both success and failure, even when the service message is empty.
        Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
        if (response.getSuccess()) {
            // Success without a response object leaves the stored points unchanged.
            JSONObject saldo = data.optJSONObject("response");
            if (saldo == null)
                return;
            // Falls back to the current points when Puntos is missing or not numeric, so the
            // assignment below then changes nothing.
            double puntos = saldo.optDouble("Puntos", delegate.getIdentidad().getPuntos());
            delegate.getIdentidad().setPuntos(puntos);
            if (activity instanceof MenuActivity)
                ((MenuActivity) activity).getMainMenuView().setPuntos(puntos);
        }
    }

    @Override
    public void requestFinishedWithError(String error, String action, Object tag) {
        // The error text, action and tag are ignored, and one fixed message is shown.
        Toast.makeText(AppFideliza.getInstance().getCurrentActivity(),
                "No se ha podido conectar con el servidor. Por favor, inténtelo de nuevo.", Toast.LENGTH_LONG).show();
    }
}
