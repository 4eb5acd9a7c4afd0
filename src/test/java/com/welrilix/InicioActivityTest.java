/*
 * Checks the start screen's routing. With an empty database it opens BienvenidoActivity with
 * HAYTARJETAS false. After one platform and one card are inserted, it opens TarjetasActivity
 * instead.
 */
package com.welrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welrilix.entidades.Plataforma;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.fideliza.BienvenidoActivity;
import com.welrilix.fideliza.InicioActivity;
import com.welrilix.fideliza.TarjetasActivity;
import com.welrilix.utiles.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {

    @Test
    public void sinTarjetaAbreLaBienvenidaYConTarjetaLaLista() {
        InicioActivity inicio = Robolectric.buildActivity(InicioActivity.class).setup().get();
        Intent siguiente = shadowOf(inicio).getNextStartedActivity();
        assertEquals(BienvenidoActivity.class.getName(), siguiente.getComponent().getClassName());
        // A default of true makes the assertion fail when the extra is missing.
        assertFalse(siguiente.getBooleanExtra("HAYTARJETAS", true));

        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // Platform 3 with subscription jadash; the card below refers to it through its last
        // argument.
        new Plataforma(db).Insert(new Plataforma(3, "JADASH", "jadash", "", "#1565C0", 1, 30, 1, 1, 5, 2, ""));
        new Tarjeta(db).Insert(new Tarjeta(0, 101, "Tarjeta Ana", "ana", "ana123", "4000000000000011", "ANA101", 3));
        // Routing happens while the activity is set up, so a new instance is built to see the
        // inserted rows.
        inicio = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertEquals(TarjetasActivity.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
    }
}
