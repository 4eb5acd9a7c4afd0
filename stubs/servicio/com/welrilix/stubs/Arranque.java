// Arranque del programa aquí: el servicio de sustitución y, en Robolectric, el lanzador de la app.
// Imprime los textos que muestra la primera pantalla. Se lanza con
// mvn -q test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
package com.welrilix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrilix.fideliza.InicioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServicioFideliza servicio = ServicioFideliza.iniciar("stubs/servicio/datos.json", 8089);
        try {
            Activity inicio = Robolectric.buildActivity(InicioActivity.class).setup().get();
            Intent intent = shadowOf(inicio).getNextStartedActivity();
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity pantalla = Robolectric.buildActivity(clase, intent).setup().get();
            System.out.println("Primera pantalla: " + clase.getSimpleName());
            imprimir(pantalla.getWindow().getDecorView());
        } finally {
            servicio.parar();
        }
    }

    private static void imprimir(View vista) {
        if (vista.getVisibility() != View.VISIBLE)
            return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
            System.out.println("  " + ((TextView) vista).getText());
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                imprimir(((ViewGroup) vista).getChildAt(i));
    }
}
