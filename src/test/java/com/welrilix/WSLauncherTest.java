/*
 * Checks WSLauncher's callbacks against the running service. A GET hands back the very action
 * string, with a WSLauncherState tag that holds the action and data. An unknown path reports HTTP
 * 404. A POST to the stopped service still calls back with its action and data but no JSON.
 */
package com.welrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.welrilix.services.ServiceResponse;
import com.welrilix.services.WSLauncher;
import com.welrilix.services.WSLauncherState;
import com.welrilix.services.WSListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WSLauncherTest extends PruebaServicio {

    /** Guarda lo que recibe el listener. */
    private static class Oyente implements WSListener {
        JSONObject datos;
        String error, accion;
        Object tag;

        public void responseReceived(JSONObject data, String action, Object tag) { datos = data; accion = action; this.tag = tag; }

        public void requestFinishedWithError(String error, String action, Object tag) { this.error = error; accion = action; this.tag = tag; }
    }

    @Test
    public void getLlegaAlServicioYDevuelveLaMismaAccion() throws Exception {
        Oyente o = new Oyente();
        // new String gives an object distinct from the interned literal, so assertSame proves the
        // caller's own string is passed through.
        String accion = new String("/firegistro/plataformas");
        Object dato = new Object();
        new WSLauncher(RuntimeEnvironment.getApplication(), o).sendGet(accion, "", dato);
        esperar(() -> o.accion != null);
        assertNull(o.error);
        assertSame(accion, o.accion);
        WSLauncherState st = (WSLauncherState) o.tag;
        assertSame(accion, st.getAction());
        assertSame(dato, st.getData());
        JSONArray plataformas = (JSONArray) new ServiceResponse(o.datos).getResponse();
        // Index 1 follows the order of the platforms in the service data.
        assertEquals("Cafetería Aroma", plataformas.getJSONObject(1).getString("Nombre"));
    }

    @Test
    public void accionDesconocidaYServicioCaidoDanError() throws Exception {
        Oyente o = new Oyente();
        WSLauncher w = new WSLauncher(RuntimeEnvironment.getApplication(), o);
        w.sendGet("/no/existe", null, null);
        esperar(() -> o.accion != null);
        assertEquals("HTTP 404", o.error);
        assertNull(o.datos);

        // After this the POST cannot connect, yet the tag still carries "x".
        _servicio.parar();
        Oyente o2 = new Oyente();
        String accion = "/fitarjetas/validar";
        new WSLauncher(RuntimeEnvironment.getApplication(), o2).sendPost(accion, null, new JSONObject(), "x");
        esperar(() -> o2.accion != null);
        assertNull(o2.datos);
        assertSame(accion, o2.accion);
        assertEquals("x", ((WSLauncherState) o2.tag).getData());
    }
}
