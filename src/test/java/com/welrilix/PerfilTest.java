/*
 * Tests the profile screen. Account and contact fields are loaded from the local service and
 * edited; after saving, the stored profile is read back with a GET that carries the session token.
 * The two sections are checked through their flattened texts and through the first checkbox or
 * spinner of each group. A second test enters with a contact who is not the account's main one and
 * expects the account section to be covered.
 */
package com.welrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.welrilix.JADASH.R;
import com.welrilix.fideliza.MenuActivity;
import com.welrilix.fideliza.PerfilActivity;
import com.welrilix.utiles.AppFideliza;

import org.json.JSONObject;
import org.junit.Test;

public class PerfilTest extends PruebaConIdentidad {

    @Test
    public void elPerfilSeCargaYGuardaLoCambiado() throws Exception {
        MenuActivity menu = abrir(MenuActivity.class, entrar(101, "4000000000000011", "ana", "ana123"));
        ListView cajon = menu.getDrawerList();
        // Drawer row 1 is the profile row; row 0 is the holder's name header.
        cajon.performItemClick(null, 1, 1);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(PerfilActivity.class.getName(), intent.getComponent().getClassName());
        PerfilActivity act = abrir(PerfilActivity.class, intent);
        ViewGroup cuenta = act.findViewById(R.id.fragment_cuenta_scrollChild), contacto = act.findViewById(R.id.fragment_contacto_scrollChild);
        // The fields arrive asynchronously, and the wait ends when the contact group shows its SMS
        // checkbox label.
        esperar(() -> textos(contacto).contains("Recibir SMS"));
        // Labels and values alternate. An empty value shows as "||" after its label, and a
        // checkbox option adds only its label.
        assertEquals("Nombre|Ana|Nombre fiscal|Ana García López|Dirección|C/ Alcalá 10|Población|Madrid|Provincia|Madrid|Código postal|28014|"
                + "Correo electrónico|ana@example.com|Teléfono|600111222|Acepta publicidad|Forma de pago|Tarjeta|Observaciones||Empleados|3|", textos(cuenta));
        assertTrue(textos(contacto), textos(contacto).endsWith("Teléfono|600111222|Recibir SMS|Idioma|Español|Cargo||Hijos|0|Fecha de nacimiento|03/06/2019 00:00|"));
        // The account's first checkbox (advertising) starts checked, while the contact's first one
        // (SMS) starts unchecked.
        assertTrue(primera(cuenta, CheckBox.class).isChecked());
        assertFalse(primera(contacto, CheckBox.class).isChecked());

        ((EditText) act.findViewById(R.id.contacto_campo_telefono)).setText("699000111");
        primera(contacto, CheckBox.class).setChecked(true);
        // Item 0 of the payment spinner is the one read back as "Efectivo" at 376.
        primera(cuenta, Spinner.class).setSelection(0);
        // Each group's last numeric option is emptied; the account's one is read back as 0 at 377.
        vaciarNumerico(cuenta);
        vaciarNumerico(contacto);
        act.findViewById(R.id.perfil_btnguardar).performClick();
        assertEquals("Datos actualizados correctamente.", shadowOf(esperarDialogo()).getMessage().toString());

        JSONObject perfil = servicio("/ficlientes/perfil?token=" + AppFideliza.getInstance().getIdentidad().getToken());
        assertEquals("699000111", perfil.getJSONObject("Contacto").getString("Telefono"));
        assertTrue(perfil.getJSONObject("Contacto").getJSONArray("Perfiles").getJSONObject(0).getBoolean("ValorBoolean"));
        // The date, shown on screen as day/month/year with a time, is saved in ISO local date-time
        // form.
        assertEquals("2019-06-03T00:00:00", perfil.getJSONObject("Contacto").getJSONArray("Perfiles").getJSONObject(4).getString("ValorDateTime"));
        assertEquals("Efectivo", perfil.getJSONObject("Cuenta").getJSONArray("Perfiles").getJSONObject(1).getString("ValorString"));
        assertEquals(0, perfil.getJSONObject("Cuenta").getJSONArray("Perfiles").getJSONObject(3).getInt("ValorNumber"));
    }

    /**
     * Searches only the group's direct children, not nested groups, and returns null when no child
     * has the requested type.
     */
    private static <T extends View> T primera(ViewGroup grupo, Class<T> clase) {
        for (int i = 0; i < grupo.getChildCount(); i++)
            if (clase.isInstance(grupo.getChildAt(i)))
                return clase.cast(grupo.getChildAt(i));
        return null;
    }

    @Test
    public void unContactoNoPrincipalVeLaCuentaCubierta() throws Exception {
        // This card is not stored by any @Before, so entrar stores it along with platform 3 before
        // tapping it.
        entrar(103, "4000000000000037", "luis", "luis123");
        PerfilActivity act = abrir(PerfilActivity.class, null);
        esperar(() -> "Talleres Pérez".equals(((EditText) act.findViewById(R.id.cuenta_campo_nombre)).getText().toString()));
        // A non-main contact sees the loaded account data under a visible blur layer.
        assertEquals(View.VISIBLE, act.findViewById(R.id.fragment_cuenta_blur).getVisibility());
    }
}
