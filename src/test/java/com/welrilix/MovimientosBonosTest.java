/*
 * Tests the movements and coupons screens for a card entered through the base class, against the
 * local service. Each screen fills its list asynchronously, so the tests poll with esperar before
 * reading the list texts. Tapping a row replaces the content with a detail fragment, which the
 * test closes before moving on to the next row. A card that has neither movements nor coupons gets
 * an empty-list dialog, and accepting it closes the screen.
 */
package com.welrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.BonoView;
import com.welrilix.entidades.Bono;
import com.welrilix.fideliza.BonosActivity;
import com.welrilix.fideliza.MovimientosActivity;
import com.welrilix.fragments.DetalleBonoFragment;
import com.welrilix.fragments.DetalleMovimientoFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class MovimientosBonosTest extends PruebaConIdentidad {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void losMovimientosMuestranSuJustificante() throws Exception {
        // The returned menu intent is ignored; the screens below are opened with no intent and
        // work from the card entered here.
        entrar(101, "4000000000000011", "ana", "ana123");
        MovimientosActivity act = abrir(MovimientosActivity.class, null);
        esperar(() -> act.getList().getChildCount() == 3);
        assertTrue(textos(act.getList()).contains("T-0002|"));

        String[] titulos = { "Factura Simplificada", "Factura", "Nota de Venta" };
        // These are partial pieces of the pipe-joined text, so "Total|12" matches any total that
        // begins with 12.
        String[] totales = { "Total|25.5 €|", "Total|12", "0 €|" };
        String[] productos = { "Tarta de queso", "Libro de bolsillo", "Traspaso de puntos" };
        for (int i = 0; i < 3; i++) {
            // Rows are tapped in list order, and row i is expected to show receipt i of the three
            // arrays.
            act.getList().getChildAt(i).performClick();
            esperar(() -> act.getFragmentManager().findFragmentById(android.R.id.content) instanceof DetalleMovimientoFragment);
            Fragment detalle = act.getFragmentManager().findFragmentById(android.R.id.content);
            String justificante = textos(detalle.getView().findViewById(R.id.detalle_movimiento_justificante));
            assertTrue(justificante, justificante.startsWith(titulos[i] + "|"));
            assertTrue(justificante, justificante.contains(totales[i]) && justificante.contains(productos[i]));
            // Running the pending transactions removes this detail at once. Otherwise the next
            // esperar could see the old DetalleMovimientoFragment and pass before the new row's
            // detail exists.
            act.closeFragment(detalle, false);
            act.getFragmentManager().executePendingTransactions();
        }
    }

    @Test
    public void elDetalleDeUnBonoRefrescaSuEstadoEnLaLista() throws Exception {
        entrar(101, "4000000000000011", "ana", "ana123");
        BonosActivity act = abrir(BonosActivity.class, null);
        esperar(() -> act.getList().getChildCount() == 2);
        assertEquals("Activo|Café gratis|Un café con tu próxima compra|Usado|10% de descuento|En libros de bolsillo|", textos(act.getList()));

        // Lista anticuada: el detalle trae el estado del servicio solo a su bono.
        for (int i = 0; i < 2; i++)
            ((BonoView) act.getList().getChildAt(i)).setBono(new Bono(new JSONObject().put("Id", i + 1).put("Titulo", "T").put("Descripcion", "D").put("Estado", "Viejo")));
        // Both rows now show the stale "Viejo" state. Opening the first row's detail refreshes
        // only that row from the service: it reads Activo again, while the second row keeps T|D.
        act.getList().getChildAt(0).performClick();
        esperar(() -> textos(act.getList()).startsWith("Activo|"));
        assertEquals("Activo|Café gratis|Un café con tu próxima compra|Viejo|T|D|", textos(act.getList()));
        DetalleBonoFragment detalle = (DetalleBonoFragment) act.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Viejo", ((TextView) detalle.getView().findViewById(R.id.detalle_bono_estado)).getText().toString());
    }

    @Test
    public void sinMovimientosNiBonosLoDiceYCierra() throws Exception {
        // This card has no movements or coupons in the service data, so each screen answers with
        // its empty message.
        entrar(102, "4000000000000029", "ana2", "ana456");
        MovimientosActivity movimientos = abrir(MovimientosActivity.class, null);
        assertEquals("No tienes movimientos :(", shadowOf(esperarDialogo()).getMessage().toString());
        // Accepting the dialog finishes the activity, which the looper run confirms.
        esperarDialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(movimientos.isFinishing());
        abrir(BonosActivity.class, null);
        // The message check sits inside esperar so the polling goes on until the coupon dialog,
        // not some other one, is the latest showing.
        esperar(() -> "No tienes bonos disponibles :(".equals(shadowOf(esperarDialogo()).getMessage().toString()));
    }
}
