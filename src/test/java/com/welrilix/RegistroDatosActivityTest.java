/*
 * Tests the sign-up form reached from the sign-up start screen. Validation messages are read from
 * toasts, a tax id that is already registered is rejected by the local service, and a company and
 * an individual sign up successfully. Each successful sign-up stores a card, sets the identity and
 * opens the menu. Because the class extends PruebaServicio directly, no card is stored beforehand,
 * so the saved-card count grows from 1 to 2. A separate test calls the Helpers validators
 * directly, without the UI.
 */
package com.welrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welrilix.adapters.RegistroTabsPagerAdapter;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.fideliza.MenuActivity;
import com.welrilix.fideliza.R;
import com.welrilix.fideliza.RegistroDatosActivity;
import com.welrilix.fideliza.RegistroInicioActivity;
import com.welrilix.utiles.AppFideliza;
import com.welrilix.utiles.DataBaseHelper;
import com.welrilix.utiles.Helpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegistroDatosActivityTest extends PruebaServicio {

    /**
     * Account and contact fragments reuse the same field ids, so the lookup is scoped to the given
     * fragment view. The seven values fill the fields in the order of ids.
     */
    private static void rellenar(View v, String nombre, String nif, String cp, String telefono, String email) {
        int[] ids = { R.id.registro_cuenta_txtnombre, R.id.registro_cuenta_txtnif, R.id.registro_cuenta_direccion,
                R.id.registro_cuenta_poblacion, R.id.registro_cuenta_CP, R.id.registro_cuenta_telefono, R.id.registro_cuenta_email };
        String[] valores = { nombre, nif, "C/ Nueva 1", "Madrid", cp, telefono, email };
        for (int i = 0; i < ids.length; i++)
            ((EditText) v.findViewById(ids[i])).setText(valores[i]);
    }

    /**
     * Resetting first makes the result null when the click shows no toast. Otherwise the result is
     * the validation message the click produced.
     */
    private static String registrar(RegistroDatosActivity a) {
        ShadowToast.reset();
        a.findViewById(R.id.registro_datos_registrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Desde RegistroInicioActivity pulsa el tipo y abre el formulario con sus listas cargadas. */
    private RegistroDatosActivity abrirRegistro(int boton) throws Exception {
        // The start screen is given platform 3 and search type 2 with an email value, and that
        // email ends up prefilled in the account form (625).
        Intent busqueda = new Intent().putExtra("PLATAFORMA", 3).putExtra("PLATAFORMANOMBRE", "JADASH")
                .putExtra("TIPOBUSQUEDA", 2).putExtra("VALOR", "nuevo@example.com");
        RegistroInicioActivity inicio = abrir(RegistroInicioActivity.class, busqueda);
        inicio.findViewById(boton).performClick();
        RegistroDatosActivity a = abrir(RegistroDatosActivity.class, shadowOf(inicio).getNextStartedActivity());
        RegistroTabsPagerAdapter p = pager(a);
        Spinner sectores = p.getregistroContactoFragment().getView().findViewById(R.id.registro_cuenta_spinsector);
        // The sector spinner only gets its adapter once the sector list has arrived; it holds
        // three entries, and the country defaults to España.
        esperar(() -> sectores.getAdapter() != null);
        assertEquals(3, sectores.getAdapter().getCount());
        Spinner paises = p.getregistroContactoFragment().getView().findViewById(R.id.registro_cuenta_spinpais);
        assertEquals("España", paises.getSelectedItem());
        return a;
    }

    private static RegistroTabsPagerAdapter pager(RegistroDatosActivity a) {
        return (RegistroTabsPagerAdapter) ((ViewPager) a.findViewById(R.id.registro_datos_pager)).getAdapter();
    }

    @Test
    public void registroDeEmpresaYDeParticular() throws Exception {
        RegistroDatosActivity a = abrirRegistro(R.id.registro_inicio_empresa);
        RegistroTabsPagerAdapter p = pager(a);
        View cuenta = p.getregistroCuentaFragment().getView(), contacto = p.getregistroContactoFragment().getView();
        View opciones = p.getregistroOpcionesFragment().getView();
        // Opciones de perfil de la plataforma: las de cuenta y las de contacto.
        assertEquals(8, ((LinearLayout) opciones.findViewById(R.id.fragment_contacto_layout_opciones_cuenta)).getChildCount());
        assertEquals(10, ((LinearLayout) opciones.findViewById(R.id.fragment_contacto_layout_opciones_contacto)).getChildCount());
        assertEquals("nuevo@example.com", ((EditText) cuenta.findViewById(R.id.registro_cuenta_email)).getText().toString());

        // Condiciones legales sin URL propia: los datos de la plataforma llegan enteros en la consulta.
        opciones.findViewById(R.id.registro_opciones_lblcondicioneslegales).performClick();
        // Because the platform has no legal-conditions URL of its own, the opened URL carries the
        // platform data as Base64 JSON in its "app" query parameter.
        String app = shadowOf(a).getNextStartedActivity().getData().getQueryParameter("app");
        assertEquals("C/ Alcalá 10, 28014 Madrid", new JSONObject(new String(Base64.getDecoder().decode(app), "UTF-8")).getString("Domicilio"));

        assertEquals("Debe indicar el campo Nombre de la Empresa.", registrar(a));
        rellenar(cuenta, "Norte S.L.", "B1234567D", "28014", "911222333", "norte@example.com");
        rellenar(contacto, "Eva Norte", "X1234567L", "28014", "600999888", "eva@example.com");
        // "B1234567D" fails because a CIF starting with B needs a digit check character, as
        // reglasDeLosValidadores also shows.
        assertEquals("El formato del campo C.I.F. de la Empresa no es válido.", registrar(a));
        ((EditText) cuenta.findViewById(R.id.registro_cuenta_txtnif)).setText("B12345674");
        assertEquals("Debe aceptar las condiciones legales.", registrar(a));
        ((CheckBox) opciones.findViewById(R.id.registro_opciones_condicioneslegales)).setChecked(true);

        // NIF ya registrado (Talleres Pérez): mensaje 1011 y NIF borrado.
        registrar(a);
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ya existe una Cuenta con ese N.I.F."));
        // The rejection clears the tax id in both the account and the contact forms.
        assertEquals("", ((EditText) cuenta.findViewById(R.id.registro_cuenta_txtnif)).getText().toString());
        assertEquals("", ((EditText) contacto.findViewById(R.id.registro_cuenta_txtnif)).getText().toString());
        ((EditText) cuenta.findViewById(R.id.registro_cuenta_txtnif)).setText("B76543214");
        ((EditText) contacto.findViewById(R.id.registro_cuenta_txtnif)).setText("X1234567L");
        // First successful sign-up, so exactly one card is saved.
        comprobarAlta(a, "Tarjeta Eva Norte", 1);

        a = abrirRegistro(R.id.registro_inicio_particular);
        p = pager(a);
        // An individual's form has two pages instead of three.
        assertEquals(2, p.getCount());
        contacto = p.getregistroContactoFragment().getView();
        opciones = p.getregistroOpcionesFragment().getView();
        // Particular: sólo las opciones de contacto, en el contenedor de cuenta.
        assertEquals(10, ((LinearLayout) opciones.findViewById(R.id.fragment_contacto_layout_opciones_cuenta)).getChildCount());
        rellenar(contacto, "Luis Sur", "12345678", "28014", "600999777", "nuevo@example.com");
        // "12345678" has no check letter, so the user's tax id is rejected.
        assertEquals("El formato del campo C.I.F. del Usuario no es válido.", registrar(a));
        ((EditText) contacto.findViewById(R.id.registro_cuenta_txtnif)).setText("00000000T");
        // Leaves the last numeric option blank before signing up.
        vaciarNumerico((ViewGroup) opciones.findViewById(R.id.fragment_contacto_layout_opciones_cuenta));
        ((CheckBox) opciones.findViewById(R.id.registro_opciones_condicioneslegales)).setChecked(true);
        comprobarAlta(a, "Tarjeta Luis Sur", 2);
    }

    /** Registra, y comprueba el menú, la identidad y que la tarjeta guardada vale en el servicio. */
    private void comprobarAlta(RegistroDatosActivity a, String descripcion, int tarjetas) throws Exception {
        a.findViewById(R.id.registro_datos_registrar).performClick();
        // The menu starts only after the service accepts the sign-up, so the test polls for it.
        esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        List<Tarjeta> guardadas = new Tarjeta(new DataBaseHelper(RuntimeEnvironment.getApplication())).Get();
        assertEquals(tarjetas, guardadas.size());
        // The newest card is expected last in the stored list, and it must also be the current
        // identity's card.
        Tarjeta t = guardadas.get(tarjetas - 1);
        assertEquals(descripcion, t.getDescripcion());
        assertEquals("jadash", t.getPlataforma().getSuscripcion());
        assertEquals(t.getTarjetaId(), AppFideliza.getInstance().getIdentidad().getTarjeta().getTarjetaId());
        // The stored number, user and password must pass the service's card validation.
        HttpURLConnection c = (HttpURLConnection) new URL(String.format("%s/fitarjetas/validar?suscripcion=jadash&tarjeta=%s&usuario=%s&pwd=%s",
                a.getString(R.string.url_servicio), t.getNumeroTarjeta(), t.getUsuario(), t.getPassword())).openConnection();
        assertTrue(new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getBoolean("success"));
    }

    @Test
    public void reglasDeLosValidadores() {
        // NIF y NIE (letra de control), CIF según su primera letra: sólo letra, sólo dígito o ambos.
        for (String nif : new String[] { "12345678Z", " 12345678z ", "X1234567L", "P1234567D", "B12345674", "G1234567D", "G12345674" })
            assertTrue(nif, Helpers.IsValidNif(nif));
        for (String nif : new String[] { null, "12345678A", "X1234567A", "P12345674", "B1234567D", "G12345675", "I1234567D", "1234" })
            assertFalse(nif, Helpers.IsValidNif(nif));

        // Postal codes must be five digits in the accepted ranges, so 52000 passes while 53000 and
        // 00123 fail.
        assertTrue(Helpers.IsValidCP("28014") && Helpers.IsValidCP("52000") && Helpers.IsValidCP("01001"));
        for (String cp : new String[] { null, "2801", "2801A", "00123", "53000" })
            assertFalse(cp, Helpers.IsValidCP(cp));

        // Spaces and the +34 or 0034 prefixes are accepted. A number starting with 5, one with
        // only eight digits and a non-Spanish prefix are rejected.
        assertTrue(Helpers.IsValidPhoneNumber("600111222") && Helpers.IsValidPhoneNumber("+34 911 222 333") && Helpers.IsValidPhoneNumber("0034712345678"));
        for (String tel : new String[] { null, "500111222", "60011122", "+33600111222" })
            assertFalse(tel, Helpers.IsValidPhoneNumber(tel));

        assertTrue(Helpers.IsValidEmail("ana@example.com"));
        for (String email : new String[] { null, "ana@", "ana example.com" })
            assertFalse(email, Helpers.IsValidEmail(email));
    }
}
