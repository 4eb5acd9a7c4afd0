/*
 * Robolectric tests of the welcome flow that extend PruebaServicio and use its abrir, esperar and
 * esperarDialogo helpers. The first test checks that an empty identifier is rejected and that an
 * e-mail search lists two cards in the selector. It also checks that an unknown DNI leads through
 * a dialog to registration with platform, search type and value passed on. The second test picks
 * the second card found and checks that missing fields or a wrong password store nothing. It then
 * checks that the right password saves the card and shows it under its platform.
 */
package com.welrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrilix.customViews.PlataformaView;
import com.welrilix.customViews.TarjetaView;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.fideliza.AgregarTarjetaActivity;
import com.welrilix.fideliza.BienvenidoActivity;
import com.welrilix.fideliza.R;
import com.welrilix.fideliza.RegistroInicioActivity;
import com.welrilix.fideliza.TarjetasActivity;
import com.welrilix.fideliza.TarjetasSelectorActivity;
import com.welrilix.utiles.DataBaseHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BienvenidoActivityTest extends PruebaServicio {

    /**
     * Runs the tasks queued on the main looper, such as posted view callbacks, before the test
     * goes on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Espera la actividad que abre a y comprueba su clase. */
    private static Intent siguiente(android.app.Activity a, Class<?> esperada) throws Exception {
        // Waits until some activity start is recorded; peek leaves the intent queued, so
        // getNextStartedActivity can take it and its target class is compared.
        esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(esperada.getName(), i.getComponent().getClassName());
        return i;
    }


    /** Busca en la bienvenida por el tipo en la posición dada y pulsa Continuar. */
    private static void buscar(BienvenidoActivity b, int tipo, String valor) {
        Spinner spin = b.findViewById(R.id.bienvenido_spinidentificacion);
        // The type is the spinner position; these tests pair 0 with a phone number, 1 with a DNI
        // and 2 with an e-mail.
        spin.setSelection(tipo);
        // Idling lets any posted selection callback run before the value is typed and Continuar is
        // pressed.
        idle();
        ((EditText) b.findViewById(R.id.bienvenido_txtidentificacionvalor)).setText(valor);
        b.findViewById(R.id.bienvenido_pie_continuar).performClick();
    }

    @Test
    public void buscarMisTarjetasPorCorreoYSinCoincidenciaOfreceRegistro() throws Exception {
        BienvenidoActivity b = abrir(BienvenidoActivity.class, new Intent().putExtra("HAYTARJETAS", false));
        // The instructions text must mention JADASH before its button is pressed.
        assertTrue(((TextView) b.findViewById(R.id.bienvenido_instrucciones_texto)).getText().toString().contains("JADASH"));
        b.findViewById(R.id.bienvenido_instrucciones_boton).performClick();
        Spinner plataformas = b.findViewById(R.id.bienvenido_spinplataforma);
        // Polls until the platform spinner has exactly two entries.
        esperar(() -> plataformas.getAdapter().getCount() == 2);

        buscar(b, 1, "");
        assertEquals("Es necesario introducir el dato requerido.", ShadowToast.getTextOfLatestToast());
        // An empty value must show the toast and must not start any activity.
        assertEquals(null, shadowOf(b).getNextStartedActivity());

        buscar(b, 2, "ana@example.com");
        siguiente(b, TarjetasSelectorActivity.class);
        // Opened with an empty intent, so the two listed cards cannot come from intent extras.
        TarjetasSelectorActivity sel = abrir(TarjetasSelectorActivity.class, new Intent());
        LinearLayout lista = sel.findViewById(R.id.selector_lista);
        assertEquals(2, lista.getChildCount());
        // Order is checked too: the card ending in 11 first, then the one ending in 29.
        assertEquals("4000000000000011", ((TarjetaView) lista.getChildAt(0)).getTarjeta().getNumeroTarjeta());
        assertEquals("4000000000000029", ((TarjetaView) lista.getChildAt(1)).getTarjeta().getNumeroTarjeta());

        // Por DNI: un valor que nadie tiene lleva a registrarse.
        buscar(b, 1, "00000000T");
        // An unmatched DNI must show a dialog, and its positive button leads to registration.
        AlertDialog d = esperarDialogo();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent registro = siguiente(b, RegistroInicioActivity.class);
        // Expects platform id 3, and search type 1 echoes the DNI position chosen above.
        assertEquals(3, registro.getIntExtra("PLATAFORMA", 0));
        assertEquals(1, registro.getIntExtra("TIPOBUSQUEDA", -1));
        assertEquals("00000000T", registro.getStringExtra("VALOR"));
    }

    @Test
    public void agregarLaTarjetaElegidaLaGuardaYLaLista() throws Exception {
        BienvenidoActivity b = abrir(BienvenidoActivity.class, new Intent().putExtra("HAYTARJETAS", false));
        // Phone search; here the selector is built from the intent actually started.
        buscar(b, 0, "600111222");
        TarjetasSelectorActivity sel = abrir(TarjetasSelectorActivity.class, siguiente(b, TarjetasSelectorActivity.class));
        ((LinearLayout) sel.findViewById(R.id.selector_lista)).getChildAt(1).performClick();
        // Clicking the second card must open AgregarTarjetaActivity with that card's number filled
        // in.
        AgregarTarjetaActivity ag = abrir(AgregarTarjetaActivity.class, siguiente(sel, AgregarTarjetaActivity.class));
        assertEquals("4000000000000029", ((EditText) ag.findViewById(R.id.agregar_numero)).getText().toString());
        // DAO over the application's database, used to see what the activity stored.
        Tarjeta dao = new Tarjeta(new DataBaseHelper(RuntimeEnvironment.getApplication()));

        ag.findViewById(R.id.agregar_boton).performClick();
        // Empty user and password are rejected with a toast before anything is stored.
        assertEquals("Es necesario rellenar todos los campos.", ShadowToast.getTextOfLatestToast());
        ((EditText) ag.findViewById(R.id.agregar_usuario)).setText("ana2");
        ((EditText) ag.findViewById(R.id.agregar_pwd)).setText("ana123");
        ag.findViewById(R.id.agregar_boton).performClick();
        // The wrong password ana123 must give this dialog and leave the card table empty.
        assertEquals("Los datos de la tarjeta no son válidos.", shadowOf(esperarDialogo()).getMessage().toString());
        assertEquals(0, dao.Get().size());
        // Clears the recorded dialog so later lookups cannot find this one.
        ShadowAlertDialog.reset();

        ((EditText) ag.findViewById(R.id.agregar_pwd)).setText("ana456");
        // With ana456 the card must be stored and TarjetasActivity opened.
        ag.findViewById(R.id.agregar_boton).performClick();
        TarjetasActivity ta = abrir(TarjetasActivity.class, siguiente(ag, TarjetasActivity.class));
        // Gives the looper 50 ms of time for pending work before the stored rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, dao.Get().size());
        Tarjeta t = dao.Get().get(0);
        // 102 is the expected TARJETAID, which is separate from the local row key.
        assertEquals(102, t.getTarjetaId());
        assertEquals("ana456", t.getPassword());
        // The stored card must resolve to a platform whose subscription is jadash.
        assertEquals("jadash", t.getPlataforma().getSuscripcion());
        // Child 1 of the list is the PlataformaView whose first TarjetaView must show the saved
        // card.
        PlataformaView pv = (PlataformaView) ((LinearLayout) ta.findViewById(R.id.tarjetas_lista)).getChildAt(1);
        assertEquals("4000000000000029", pv.getTarjetaViews().get(0).getTarjeta().getNumeroTarjeta());
    }
}
