/*
 * Base class for tests that need an entered card. entrar stores the platform and the card locally,
 * opens the card list, taps the card with the given number and returns the intent the list then
 * starts. textos flattens a view tree into one pipe-separated string for assertions, and servicio
 * reads a GET response from the local service. The service itself is started and stopped by the
 * PruebaServicio base class.
 */
package com.welrilix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.PlataformaView;
import com.welrilix.customViews.TarjetaView;
import com.welrilix.entidades.Plataforma;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.fideliza.TarjetasActivity;
import com.welrilix.utiles.DataBaseHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

/** Entra como la app: guarda la tarjeta y la toca en TarjetasActivity. */
public abstract class PruebaConIdentidad extends PruebaServicio {

    protected static Intent entrar(int id, String numero, String usuario, String pwd) throws Exception {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        new Plataforma(db).Insert(new Plataforma(3, "JADASH", "jadash", "", "#1565C0", 1, 30, 1, 1, 5, 2, ""));
        // The caller supplies the card's id, number and credentials; the description is always
        // "Tarjeta" and the card always belongs to platform 3.
        new Tarjeta(db).Insert(new Tarjeta(0, id, "Tarjeta", usuario, pwd, numero, "", 3));
        return entrar(numero);
    }

    /** Toca la tarjeta guardada con ese número en TarjetasActivity y devuelve el intent del menú que esta lanza. */
    protected static Intent entrar(String numero) throws Exception {
        // setup takes the activity through create, start and resume, and the 50 ms idle lets the
        // card list fill before it is searched.
        TarjetasActivity tarjetas = Robolectric.buildActivity(TarjetasActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup lista = tarjetas.findViewById(R.id.tarjetas_lista);
        // Every card view whose number matches is tapped. If none matches, nothing starts and
        // esperar fails after its ten-second limit.
        for (int i = 0; i < lista.getChildCount(); i++)
            if (lista.getChildAt(i) instanceof PlataformaView)
                for (TarjetaView t : ((PlataformaView) lista.getChildAt(i)).getTarjetaViews())
                    if (t.getTarjeta().getNumeroTarjeta().equals(numero))
                        t.performClick();
        // peek leaves the intent in the queue, so the following get can still return it.
        esperar(() -> shadowOf(tarjetas).peekNextStartedActivity() != null);
        return shadowOf(tarjetas).getNextStartedActivity();
    }

    /** Todos los textos que muestra la vista. */
    protected static String textos(View v) {
        // A view that is not VISIBLE contributes nothing, and neither do any of its children.
        if (v.getVisibility() != View.VISIBLE)
            return "";
        // TextView subclasses such as buttons, checkboxes and edit fields end the recursion, and
        // each adds its text plus "|". For example, labels "Nombre" and "Ana" give "Nombre|Ana|".
        if (v instanceof TextView)
            return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(textos(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** Respuesta de una acción GET del servicio. */
    protected static JSONObject servicio(String accion) throws Exception {
        // The base URL comes from a string resource, and only the "response" object of the reply
        // is returned.
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.url_servicio) + accion).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
        }
    }
}
