/*
 * Covers sending points from MenuActivity with Ana's session. Points go to a card number returned
 * by the scanner and to the one NGO the service lists. Sends are refused for a missing identifier,
 * an unknown session token, Ana's own card, zero, and more points than she has. Balances are
 * checked on screen, in AppFideliza, and by validating each card with the service. pasar advances
 * the main looper 100 ms after clicks that change the screen.
 */
package com.welrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Identidad;
import com.welrilix.entidades.MenuOpcion;
import com.welrilix.fideliza.MenuActivity;
import com.welrilix.fragments.FragmentTarjetasTraspaso;
import com.welrilix.fragments.TraspasoFragment;
import com.welrilix.utiles.AppFideliza;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TraspasoTest extends PruebaConIdentidad {

    private static final String ANA = "4000000000000011", ANA2 = "4000000000000029";

    @Test
    public void enviaPuntosPorNumeroEscaneadoYAUnaONG() throws Exception {
        MenuActivity menu = abrir(MenuActivity.class, entrar(101, ANA, "ana", "ana123"));
        // Form 0 starts the scanner for a result. The reply below hands it ANA2 as SCAN_RESULT,
        // and only then does the transfer screen show that number.
        elegirEnvio(menu, 0);
        Intent lector = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", lector.getAction());
        shadowOf(menu).receiveResult(lector, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ANA2));
        pasar();
        TraspasoFragment traspaso = (TraspasoFragment) arriba(menu);
        assertEquals(ANA2, traspaso.getNumTarjetaField().getText().toString());
        // The first press with a number looks up the recipient and moves to CONFIRMAR_ENVIO; the
        // second press sends the amount.
        pulsar(traspaso);
        esperar(() -> traspaso.getEstado() == TraspasoFragment.CONFIRMAR_ENVIO);
        assertTrue(textos(traspaso.getView()).contains("Enviar a: |Ana||Puntos|"));
        traspaso.getCantidadField().setText("10");
        pulsar(traspaso);
        TextView puntos = menu.findViewById(R.id.main_menu_puntos);
        // Worked numbers: 120 on the service minus the 10 sent gives 110.00 on screen, and ANA2
        // goes from 40 to 50.
        esperar(() -> puntos.getText().toString().equals("110.00"));
        assertEquals("Se han enviado 10 Puntos a Ana.", ShadowToast.getTextOfLatestToast());
        assertEquals(110, AppFideliza.getInstance().getIdentidad().getPuntos(), 0);
        assertEquals(110, puntos(ANA, "ana", "ana123"), 0);
        assertEquals(50, puntos(ANA2, "ana2", "ana456"), 0);

        elegirEnvio(menu, 1);
        esperar(() -> arriba(menu) instanceof FragmentTarjetasTraspaso);
        ListView ongs = arriba(menu).getView().findViewById(R.id.tarjetas_traspaso_lista);
        // Form 1 lists NGO cards, and exactly one is expected. Tapping it opens a screen already
        // addressed to it, where 5 sent take 110 down to 105.
        assertEquals(1, ongs.getAdapter().getCount());
        ongs.performItemClick(null, 0, 0);
        pasar();
        TraspasoFragment aOng = (TraspasoFragment) arriba(menu);
        assertTrue(textos(aOng.getView()).contains("Enviar a: |Fundación Sonrisas|"));
        aOng.getCantidadField().setText("5");
        pulsar(aOng);
        esperar(() -> puntos.getText().toString().equals("105.00"));
        assertEquals(5, puntos("4000000000000045", "ong", "ong123"), 0);
    }

    @Test
    public void sinIdentificadorConCantidadNoValidaOASiMismoNoEnvia() throws Exception {
        MenuActivity menu = abrir(MenuActivity.class, entrar(101, ANA, "ana", "ana123"));
        // With Robolectric's activity check on, an intent no activity matches is refused. The menu
        // must still put an empty transfer screen on top, as the cast below requires.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        elegirEnvio(menu, 0);
        TraspasoFragment traspaso = (TraspasoFragment) arriba(menu);
        pulsar(traspaso);
        assertEquals("Es necesario especificar un identificador.", ShadowToast.getTextOfLatestToast());

        // Sesión caducada: el servicio rechaza la búsqueda y la pantalla no queda bloqueada.
        Identidad ana = AppFideliza.getInstance().getIdentidad();
        // The same identity with a token the service does not know. The assertion after the search
        // requires the newest dialog to be closed again.
        AppFideliza.getInstance().setIdentidad(new Identidad(menu, "caducado", ana.getNombre(), ana.getTarjeta(), ana.getTextoRecompensa(), ana.getPuntos()));
        traspaso.getNumTarjetaField().setText(ANA2);
        pulsar(traspaso);
        esperar(() -> "La sesión no es válida, vuelva a validar la tarjeta.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AppFideliza.getInstance().setIdentidad(ana);

        // Teléfono de las dos tarjetas de Ana: se ofrecen ambas y se elige la propia.
        ((Spinner) traspaso.getView().findViewById(R.id.fragment_traspaso_identificadorspinner)).setSelection(1);
        pasar();
        traspaso.getNumTarjetaField().setText("600111222");
        pulsar(traspaso);
        esperar(() -> arriba(menu) instanceof FragmentTarjetasTraspaso);
        ListView lista = arriba(menu).getView().findViewById(R.id.tarjetas_traspaso_lista);
        assertEquals(2, lista.getAdapter().getCount());
        // Row 1 is ANA2, so clicking row 0 picks ANA, the card the session belongs to.
        assertEquals(ANA2, ((Map<?, ?>) lista.getAdapter().getItem(1)).get("Numero"));
        lista.performItemClick(null, 0, 0);
        pasar();
        traspaso.getCantidadField().setText("10");
        pulsar(traspaso);
        assertEquals("No puedes enviarte puntos a ti mism@.", ShadowToast.getTextOfLatestToast());

        menu.initQRScannerParaEnvio();
        pasar();
        TraspasoFragment otro = (TraspasoFragment) arriba(menu);
        otro.getNumTarjetaField().setText(ANA2);
        pulsar(otro);
        esperar(() -> otro.getEstado() == TraspasoFragment.CONFIRMAR_ENVIO);
        otro.getCantidadField().setText("0");
        pulsar(otro);
        // 0 fails the positive-integer check. 121 passes it but is one more than Ana's 120, which
        // gives the no-points toast.
        assertEquals("La cantidad de Puntos a enviar debe ser un número entero positivo.", ShadowToast.getTextOfLatestToast());
        otro.getCantidadField().setText("121");
        pulsar(otro);
        assertEquals("No dispone de Puntos.", ShadowToast.getTextOfLatestToast());
        pasar();
        assertEquals(120, puntos(ANA, "ana", "ana123"), 0);
        assertEquals(40, puntos(ANA2, "ana2", "ana456"), 0);
    }

    private static void pasar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Fragment arriba(Activity act) {
        return act.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void pulsar(TraspasoFragment f) {
        f.getView().findViewById(R.id.fragment_traspaso_confirmar_button).performClick();
    }

    /** Opción "Enviar Puntos" del menú lateral y la forma de envío elegida. */
    private static void elegirEnvio(MenuActivity menu, int forma) {
        ListView cajon = menu.getDrawerList();
        for (int i = 0; i < cajon.getAdapter().getCount(); i++)
            if (cajon.getAdapter().getItem(i) instanceof MenuOpcion && ((MenuOpcion) cajon.getAdapter().getItem(i)).getTexto().equals("Enviar Puntos"))
                cajon.performItemClick(null, i, i);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(forma);
        pasar();
    }

    private static double puntos(String numero, String usuario, String pwd) throws Exception {
        // Values go into the query unencoded, which suits these digits and letters. Each call also
        // makes the service issue and keep another session token.
        return servicio(String.format("/fitarjetas/validar?suscripcion=jadash&tarjeta=%s&usuario=%s&pwd=%s", numero, usuario, pwd)).getDouble("Puntos");
    }
}
