/*
 * Drives the card list screen under Robolectric against the service named by
 * R.string.url_servicio. abrirLista seeds two platforms with one card each in the local database,
 * opens TarjetasActivity and runs the main looper, so the list is built before the test looks at
 * it. The tests tap cards and then check which activity started, the identity held by AppFideliza,
 * the saved card and the push registrations the service keeps for Ana's card.
 */
package com.welrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.PlataformaView;
import com.welrilix.customViews.TarjetaView;
import com.welrilix.entidades.Plataforma;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.fideliza.AgregarTarjetaActivity;
import com.welrilix.fideliza.MenuActivity;
import com.welrilix.fideliza.TarjetasActivity;
import com.welrilix.services.ServiceResponse;
import com.welrilix.utiles.AppFideliza;
import com.welrilix.utiles.DataBaseHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class TarjetasActivityTest extends PruebaServicio {

    /**
     * Opened on the Robolectric application; the rows inserted through it are the cards the list
     * shows.
     */
    private DataBaseHelper _db = new DataBaseHelper(RuntimeEnvironment.getApplication());

    /** Guarda la tarjeta de Ana (con la contraseña dada) y la de Marta, y abre la lista. */
    private TarjetasActivity abrirLista(String pwdAna) {
        new Plataforma(_db).Insert(new Plataforma(3, "JADASH", "jadash", "", "#1565C0", 1, 30, 1, 1, 5, 2, ""));
        new Plataforma(_db).Insert(new Plataforma(4, "Cafetería Aroma", "cafeteria", "", "#6D4C41", 0, 0, 0, 0, 0, 0, ""));
        new Tarjeta(_db).Insert(new Tarjeta(0, 101, "Tarjeta de Ana", "ana", pwdAna, "4000000000000011", "ANA101", 3));
        new Tarjeta(_db).Insert(new Tarjeta(0, 104, "Tarjeta de Marta", "marta", "marta999", "5000000000000018", "MARTA104", 4));
        TarjetasActivity a = abrir(TarjetasActivity.class, new Intent());
        // Runs main-thread work queued during startup for 50 ms of looper time, so the views read
        // afterwards are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return a;
    }

    private static List<PlataformaView> plataformas(TarjetasActivity a) {
        LinearLayout lista = a.findViewById(R.id.tarjetas_lista);
        List<PlataformaView> r = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            if (lista.getChildAt(i) instanceof PlataformaView)
                r.add((PlataformaView) lista.getChildAt(i));
        return r;
    }

    /**
     * The index counts PlataformaView groups in screen order, not platform ids. With both cards
     * saved, 1 is Marta's group (platform 4); once Ana's card is deleted, 0 is Marta's.
     */
    private static TarjetaView tarjetaDe(TarjetasActivity a, int plataforma) {
        return plataformas(a).get(plataforma).getTarjetaViews().get(0);
    }

    /**
     * Null when no dialog has been shown or the newest one was dismissed, so a check on the text
     * only passes while that dialog is open.
     */
    private static String mensaje() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private void esperarMenu(TarjetasActivity a) throws Exception {
        // The one-slot array lets the lambda keep the intent it finds. getNextStartedActivity
        // takes the intent off Robolectric's queue, so it is read only once.
        Intent[] siguiente = new Intent[1];
        esperar(() -> (siguiente[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MenuActivity.class.getName(), siguiente[0].getComponent().getClassName());
    }

    @Test
    public void agrupaValidaYAbreElMenu() throws Exception {
        TarjetasActivity a = abrirLista("ana123");
        List<PlataformaView> pv = plataformas(a);
        assertEquals(2, pv.size());
        assertEquals("4000000000000011", tarjetaDe(a, 0).getTarjeta().getNumeroTarjeta());
        assertEquals("5000000000000018", tarjetaDe(a, 1).getTarjeta().getNumeroTarjeta());
        assertEquals("Cafetería Aroma", ((TextView) pv.get(1).findViewById(R.id.plataforma_view_nombre)).getText().toString());

        a.findViewById(R.id.tarjetas_agregar).performClick();
        assertEquals(AgregarTarjetaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Marta guarda una contraseña que el servicio rechaza
        tarjetaDe(a, 1).performClick();
        esperar(() -> "La tarjeta seleccionada no es válida.".equals(mensaje()));
        // Null because the AgregarTarjetaActivity intent was already taken off the queue above,
        // and the rejected card starts nothing.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        tarjetaDe(a, 0).performClick();
        esperarMenu(a);
        // A non-empty token marks the open session; verYEliminarTarjeta relies on it becoming
        // empty when the session closes.
        assertEquals("Ana", AppFideliza.getInstance().getIdentidad().getNombre());
        assertEquals("4000000000000011", AppFideliza.getInstance().getIdentidad().getTarjeta().getNumeroTarjeta());
        assertTrue(AppFideliza.getInstance().getIdentidad().getToken().length() > 0);
    }

    @Test
    public void contrasenaAnteriorReintentaYGuardaLaNueva() throws Exception {
        // Ana's card is saved with ana000, not the ana123 the service accepts. The assertions
        // below require the tap to still reach the menu and to leave ana123 in the database.
        TarjetasActivity a = abrirLista("ana000");
        tarjetaDe(a, 0).performClick();
        esperarMenu(a);
        Tarjeta ana = new Tarjeta(_db).Get().get(0);
        assertEquals("ana", ana.getUsuario());
        assertEquals("ana123", ana.getPassword());
    }

    @Test
    public void verYEliminarTarjeta() throws Exception {
        // Makes disp-ana-2 this device's push token. The final check expects only disp-ana-1 to
        // remain on Ana's card at the service.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREFS", 0).edit().putString("SAVED_DEVICE_TOKEN", "disp-ana-2").commit();
        AppFideliza.getInstance().getSavedDeviceToken(); // la app ya leyó el registro push
        TarjetasActivity a = abrirLista("ana123");
        tarjetaDe(a, 0).performClick();
        esperarMenu(a);

        // The positive button of the long-click dialog shows the details, so the number view holds
        // Ana's number. The negative button leads to the delete confirmation used below.
        tarjetaDe(a, 0).performLongClick();
        esperarDialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4000000000000011", ((TextView) a.findViewById(R.id.detalle_tarjeta_numero)).getText().toString());

        // Cancelar la confirmación no borra la tarjeta activa ni cierra la sesión.
        for (int boton : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
            tarjetaDe(a, 0).performLongClick();
            esperarDialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            esperar(() -> mensaje() != null && mensaje().startsWith("Está a punto de eliminar"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(boton == DialogInterface.BUTTON_NEGATIVE, !AppFideliza.getInstance().getIdentidad().getToken().isEmpty());
        }
        // Only Marta's group is left, so index 0 now gives her card, and the database holds just
        // her row.
        assertEquals(1, plataformas(a).size());
        assertEquals("5000000000000018", tarjetaDe(a, 0).getTarjeta().getNumeroTarjeta());
        assertEquals(1, new Tarjeta(_db).Get().size());
        esperar(() -> dispositivos("4000000000000011").length() == 1);
        assertEquals("disp-ana-1", dispositivos("4000000000000011").getString(0));
    }

    /**
     * Reads the registration list from the service directly, not through the app. The response
     * part of the body is cast to the array of device tokens.
     */
    private static JSONArray dispositivos(String numero) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.url_servicio) + "/pushdevices/lista?tarjeta=" + numero;
        try (InputStream in = new URL(url).openStream()) {
            return (JSONArray) new ServiceResponse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getResponse();
        }
    }
}
