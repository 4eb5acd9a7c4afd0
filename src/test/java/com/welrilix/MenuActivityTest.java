/*
 * Robolectric tests of the main menu, each starting from a card that is tapped in the card list so
 * the menu gets the intent the app itself builds. The @Before step stores two platforms and three
 * cards in the local database, and the tests run against the local service that the base class
 * starts. Helpers click an option's button, run the main looper and read the next started intent
 * from the shadow activity. Each read of getNextStartedActivity consumes the intent, so a later
 * read sees only what was started after it. The drawer helpers look rows up by tag and complete
 * the open or close animation themselves.
 */
package com.welrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilix.entidades.MenuOpcion;
import com.welrilix.entidades.Plataforma;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.fideliza.BonosActivity;
import com.welrilix.fideliza.MenuActivity;
import com.welrilix.fideliza.MovimientosActivity;
import com.welrilix.fideliza.PerfilActivity;
import com.welrilix.fideliza.R;
import com.welrilix.fideliza.TarjetasActivity;
import com.welrilix.fragments.AsociadosFragment;
import com.welrilix.fragments.DetalleTarjetaFragment;
import com.welrilix.utiles.AppFideliza;
import com.welrilix.utiles.DataBaseHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuActivityTest extends PruebaConIdentidad {

    @Before
    public void guardarTarjetas() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        new Plataforma(db).Insert(new Plataforma(3, "JADASH", "jadash", "", "", 0, 0, 0, 0, 0, 0, ""));
        new Plataforma(db).Insert(new Plataforma(4, "", "cafeteria", "", "", 0, 0, 0, 0, 0, 0, ""));
        new Tarjeta(db).Insert(new Tarjeta(0, 101, "Ana", "ana", "ana123", "4000000000000011", "", 3));
        new Tarjeta(db).Insert(new Tarjeta(0, 102, "Ana 2", "ana2", "ana456", "4000000000000029", "", 3));
        new Tarjeta(db).Insert(new Tarjeta(0, 104, "Marta", "marta", "marta123", "5000000000000018", "", 4));
    }

    /**
     * Going through the card list makes the menu receive the same intent a real tap would produce,
     * instead of one built by hand.
     */
    private static MenuActivity entrarMenu(String numero) throws Exception {
        return abrir(MenuActivity.class, entrar(numero));
    }

    private static String texto(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /**
     * Every option is an included layout that reuses the same button id, so the search is first
     * narrowed to the option's container. A plain findViewById on the activity would return the
     * first option's button for every call.
     */
    private static View boton(MenuActivity menu, int opcion) {
        return menu.findViewById(opcion).findViewById(R.id.main_menu_option_btn);
    }

    /**
     * Returns null when the click starts nothing, as in the test with no scanner installed. The
     * idle call runs any work the click handler posted to the main looper before the intent queue
     * is read.
     */
    private static Intent pulsar(MenuActivity menu, int opcion) {
        boton(menu, opcion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Pulsa en el menú lateral la opción con esa etiqueta (la lista se pide de nuevo, como en onItemClick). */
    private static boolean menuLateral(MenuActivity menu, MenuOpcion.Tags tag) {
        // The loop starts at 1 because row 0 is the holder's name header, as filas shows. A false
        // result lets the caller assert that a row exists, as it does for the profile row, or
        // ignore a missing one.
        ListView lista = menu.getDrawerList();
        for (int i = 1; i < lista.getAdapter().getCount(); i++)
            if (((MenuOpcion) lista.getAdapter().getItem(i)).getTag() == tag) {
                lista.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        return false;
    }

    /** Los textos de las filas del menú lateral. */
    private static String filas(MenuActivity menu) {
        ListView lista = menu.getDrawerList();
        List<String> textos = new ArrayList<>();
        // Each row view is built fresh from the adapter with a null convertView, so its text can
        // be read even when the ListView has not laid out its children. List.toString joins the
        // rows into one string such as "[Ana, Perfil, ...]".
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            textos.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.row_menu_texto)).getText().toString());
        return textos.toString();
    }

    /** Termina la animación del menú lateral (el paso de dibujo que Robolectric no da) y dice si queda abierto. */
    private static boolean animado(MenuActivity menu) {
        // One second of looper time gives the drawer animation its frames. computeScroll then
        // applies the final offset, and a second idle runs what that step posts. Only the
        // right-hand drawer is checked, because that is the side this menu uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.getDrawerLayout().computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return menu.getDrawerLayout().isDrawerOpen(Gravity.RIGHT);
    }

    @Test
    public void elMenuMuestraLosPuntosYCadaOpcionAbreSuPantalla() throws Exception {
        // Un mensaje push de bonos para las dos tarjetas de Ana.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("plataforma", "JADASH").putExtra("tipo", "Bono").putExtra("mensaje", "Tienes bonos nuevos")
                .putExtra("tarjetas", "{\"4000000000000011\": 2, \"4000000000000029\": 5}"));
        // The idle delivers the push broadcast to its receiver, which posts the system
        // notification and keeps a pending count for each card listed in the payload.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager sistema = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Tienes bonos nuevos", shadowOf(shadowOf(sistema).getAllNotifications().get(0)).getContentText());
        // The card list shows each card's pending count before its name. Here the counts are 2 and
        // 5, in the platform section that sits at child index 1.
        TarjetasActivity tarjetas = abrir(TarjetasActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("JADASH|2|Ana|4000000000000011|5|Ana 2|4000000000000029|", textos(((ViewGroup) tarjetas.findViewById(R.id.tarjetas_lista)).getChildAt(1)));
        // Entering with the first card, whose pending count from the push is 2, so the promotions
        // badge shows that card's count and not the other card's 5.
        MenuActivity menu = entrarMenu("4000000000000011");

        // The identity's points, 120, are shown with two decimals, and the fidelizar test relies
        // on the same starting value.
        assertEquals("120.00", texto(menu, R.id.main_menu_puntos));
        assertEquals("Puntos", texto(menu, R.id.main_menu_texto_puntos));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu_rlfidelizar).getVisibility());
        TextView insignia = menu.findViewById(R.id.main_menu_rlpromociones).findViewById(R.id.main_menu_option_numNotificaciones_label);
        assertEquals("2", insignia.getText().toString());
        assertEquals(View.VISIBLE, insignia.getVisibility());

        assertEquals(MovimientosActivity.class.getName(), pulsar(menu, R.id.main_menu_rlmovimientos).getComponent().getClassName());
        assertEquals(BonosActivity.class.getName(), pulsar(menu, R.id.main_menu_rlbonos).getComponent().getClassName());
        assertEquals(BonosActivity.class.getName(), pulsar(menu, R.id.main_menu_rlpromociones).getComponent().getClassName());
        // Opening promotions clears three things at once: it hides the badge, empties the app's
        // pending notifications and cancels the system notification.
        assertEquals(View.GONE, insignia.getVisibility());
        assertTrue(AppFideliza.getInstance().getNotificaciones().isEmpty());
        assertEquals(0, shadowOf(sistema).size());
    }

    @Test
    public void fidelizarSumaLosPuntosDelCodigoUnaSolaVez() throws Exception {
        MenuActivity menu = entrarMenu("4000000000000011");
        // With checkActivities on, Robolectric refuses to start an intent that no installed
        // activity resolves. The scan intent therefore fails, the menu shows the missing-reader
        // toast and pulsar returns null. Turning the check off again lets the later scans record
        // their intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(pulsar(menu, R.id.main_menu_rlfidelizar));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se ha encontrado un lector"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Three scans in a row: the first COMPRA20 adds 20 points (120 to 140), the second gets
        // the "already used" dialog, and CADUCADO10 gets the expired dialog. The points stay at
        // 140 after each rejection.
        for (String codigo : new String[] { "COMPRA20", "COMPRA20", "CADUCADO10" }) {
            Intent lector = pulsar(menu, R.id.main_menu_rlfidelizar);
            assertEquals("com.google.zxing.client.android.SCAN", lector.getAction());
            // receiveResult hands the scanner's reply, with the code in SCAN_RESULT, to the menu's
            // onActivityResult as the external reader would.
            shadowOf(menu).receiveResult(lector, MenuActivity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codigo));
            // The expected branch follows the current state: only a COMPRA20 read while the points
            // are still 120 should succeed.
            if (codigo.equals("COMPRA20") && menu.getDelegate().getIdentidad().getPuntos() == 120) {
                // The redeem reply comes back on another thread, so the label is polled until it
                // reads 140.00.
                esperar(() -> texto(menu, R.id.main_menu_puntos).equals("140.00"));
                assertEquals(140, menu.getDelegate().getIdentidad().getPuntos(), 0);
            } else {
                AlertDialog aviso = esperarDialogo();
                assertEquals(codigo.equals("COMPRA20") ? "Este código ya ha sido utilizado." : "El código ha caducado.",
                        shadowOf(aviso).getMessage().toString());
                aviso.dismiss();
                assertEquals("140.00", texto(menu, R.id.main_menu_puntos));
            }
        }
    }

    @Test
    public void elMenuLateralAbreCadaOpcion() throws Exception {
        MenuActivity menu = entrarMenu("4000000000000011");
        // For the card on platform 3 the drawer lists seven rows, including the invite and
        // point-transfer rows that the other platform lacks at 191.
        assertEquals("[Ana, Perfil, Ver Tarjeta, Comercios, Invitar, Enviar Puntos, Cambiar Tarjeta]", filas(menu));
        // The title bar's menu button opens the drawer, and animado confirms that it ends up open.
        menu.findViewById(R.id.menu_titlebar).findViewById(R.id.titlebar_menu).performClick();
        assertTrue(animado(menu));
        assertTrue(menuLateral(menu, MenuOpcion.Tags.PERFIL));
        // Choosing a row also closes the drawer.
        assertFalse(animado(menu));
        Intent perfil = shadowOf(menu).getNextStartedActivity();
        assertEquals(PerfilActivity.class.getName(), perfil.getComponent().getClassName());
        // The default passed here is true, so the assertion fails both when the extra is true and
        // when it is missing.
        assertFalse(perfil.getBooleanExtra("OPCIONES", true));
        menuLateral(menu, MenuOpcion.Tags.VERTARJETA);
        menuLateral(menu, MenuOpcion.Tags.VERASOCIADOS);
        // The associates row replaces the activity content with its fragment, whose title bar
        // reads Comercios.
        assertTrue(menu.getFragmentManager().findFragmentById(android.R.id.content) instanceof AsociadosFragment);
        assertEquals("Comercios", ((TextView) menu.findViewById(R.id.asociados_titlebar).findViewById(R.id.titlebar_titulo)).getText().toString());
        ListView asociados = menu.findViewById(R.id.asociados_lista);
        assertEquals(2, asociados.getAdapter().getCount());
        // The associates screen's back button leads to the card detail fragment that the earlier
        // "view card" row left in place.
        menu.findViewById(R.id.asociados_titlebar).findViewById(R.id.titlebar_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getFragmentManager().findFragmentById(android.R.id.content) instanceof DetalleTarjetaFragment);
        menuLateral(menu, MenuOpcion.Tags.CAMBIARTARJETA);
        Intent cambiar = shadowOf(menu).getNextStartedActivity();
        assertEquals(TarjetasActivity.class.getName(), cambiar.getComponent().getClassName());
        // Changing card restarts the card list with FLAG_ACTIVITY_CLEAR_TASK, so the menu's task
        // is cleared and back cannot return to it.
        assertTrue((cambiar.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Una plataforma sin fidelizar, invitar ni traspasos.
        menu = entrarMenu("5000000000000018");
        // The card on platform 4 hides the fidelizar button and loses the invite and transfer
        // rows, leaving five rows.
        assertEquals(View.GONE, menu.findViewById(R.id.main_menu_rlfidelizar).getVisibility());
        assertEquals("[Marta, Perfil, Ver Tarjeta, Comercios, Cambiar Tarjeta]", filas(menu));
    }

    @Test
    public void invitarCompartePorDireccionCortaElAltaConCodigoYSuscripcion() throws Exception {
        MenuActivity menu = entrarMenu("4000000000000011");
        // The expected target of every short link: the sign-up URL carrying the card's referral
        // code and its platform's subscription.
        String servicio = menu.getString(R.string.url_servicio), alta = servicio + "/registro/alta?codref=ANA101&suscripcion=jadash";
        menuLateral(menu, MenuOpcion.Tags.INVITARAMIGO);
        // The first invite asks for confirmation and names the reward; pressing the positive
        // button goes on to sharing.
        AlertDialog dialogo = esperarDialogo();
        assertEquals("Consigue 5 Puntos por cada nuevo amigo que traigas a JADASH", shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(alta, compartida(menu));
        // The reset drops the recorded dialogs, so the check at 206 sees only what the second
        // invite opens.
        ShadowAlertDialog.reset();
        menuLateral(menu, MenuOpcion.Tags.INVITARAMIGO);
        // The second invite shares directly; the only dialog recorded after the reset is the
        // progress dialog.
        assertEquals(alta, compartida(menu));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // Alta que redirige a una dirección sin token ni suscripción: se usa la de la tarjeta.
        HttpURLConnection acortador = (HttpURLConnection) new URL(menu.getString(R.string.url_acortador)).openConnection();
        acortador.setDoOutput(true);
        acortador.getOutputStream().write(new JSONObject().put("longUrl", servicio + "/registro/alta").toString().getBytes(StandardCharsets.UTF_8));
        menu.getDelegate().getIdentidad().getTarjeta().getPlataforma().setUrlAltaClientes(new JSONObject(new String(acortador.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("id"));
        menuLateral(menu, MenuOpcion.Tags.INVITARAMIGO);
        assertEquals(alta, compartida(menu));

        // Alta que no redirige: aviso de error.
        menu.getDelegate().getIdentidad().getTarjeta().getPlataforma().setUrlAltaClientes(servicio + "/alta/99");
        menuLateral(menu, MenuOpcion.Tags.INVITARAMIGO);
        assertTrue(shadowOf(esperarDialogo()).getMessage().toString().startsWith("Ha ocurrido algún problema al crear la invitación"));

        // Tarjeta sin código de referencia: no se comparte nada.
        menu = entrarMenu("4000000000000029");
        menuLateral(menu, MenuOpcion.Tags.INVITARAMIGO);
        esperarDialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait and idle give any background request time to post its result. Without them, a
        // missing intent could simply mean the request had not finished yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(menu).getNextStartedActivity());
        // No progress dialog is shown either, so no request was started for a card without a
        // referral code.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }


    /** La dirección a la que lleva la dirección corta del texto compartido. */
    private static String compartida(MenuActivity menu) throws Exception {
        // A one-element array, because the lambda may only capture effectively final locals; it
        // carries the intent out of the polling condition.
        Intent[] selector = new Intent[1];
        esperar(() -> (selector[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, selector[0].getAction());
        // The chooser wraps the actual send intent, and that inner intent's text must name the
        // platform and contain the link.
        String texto = ((Intent) selector[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto.contains("JADASH"));
        HttpURLConnection c = (HttpURLConnection) new URL(texto.substring(texto.indexOf("http://"))).openConnection();
        // Redirects are disabled so the short link's Location header can be read directly, instead
        // of the page it leads to.
        c.setInstanceFollowRedirects(false);
        return c.getHeaderField("Location");
    }
}
