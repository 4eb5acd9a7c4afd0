package com.welrilix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welrilix.stubs.ServicioFideliza;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base de las pruebas: arranca el servicio de sustitución con sus datos de ejemplo en cada prueba. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaServicio {

    protected ServicioFideliza _servicio;

    @Before
    public void arrancarServicio() throws Exception {
        _servicio = ServicioFideliza.iniciar("stubs/servicio/datos.json", 8089);
    }

    @After
    public void pararServicio() {
        _servicio.parar();
    }

    /** Procesa el hilo principal hasta que se cumple la condición (las respuestas llegan en otro hilo). */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call())
                return;
            if (System.currentTimeMillis() > fin)
                throw new AssertionError("tiempo de espera agotado");
            Thread.sleep(20);
        }
    }

    /** Espera a que se muestre un diálogo que no sea el de carga (también es un AlertDialog) y lo devuelve. */
    protected static AlertDialog esperarDialogo() throws Exception {
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Deja en blanco el último campo numérico del grupo (el de su última opción de tipo 3). */
    protected static void vaciarNumerico(ViewGroup grupo) {
        EditText ultimo = null;
        for (int i = 0; i < grupo.getChildCount(); i++)
            if (grupo.getChildAt(i) instanceof EditText && ((EditText) grupo.getChildAt(i)).getInputType() == InputType.TYPE_CLASS_NUMBER)
                ultimo = (EditText) grupo.getChildAt(i);
        ultimo.setText("");
    }

    protected static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        return Robolectric.buildActivity(clase, intent).setup().get();
    }
}
