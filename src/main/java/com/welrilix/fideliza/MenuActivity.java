/*
 * Main menu for the active identity: onCreate wires the title bar, the MainMenuView and the
 * right-hand drawer, and each onResume refreshes the points and replays the menu animation. Menu
 * taps arrive in onClick. Loyalty scans and transfer recipients come from an external barcode
 * scanner, and its result returns in onActivityResult under one of two request codes. Server
 * replies reach responseReceived or requestFinishedWithError, dispatched on the request path, and
 * the link shortener reply opens a share chooser.
 */
package com.welrilix.fideliza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.Toast;

import com.welrilix.customViews.MainMenuView;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.Identidad;
import com.welrilix.entidades.eOpcion;
import com.welrilix.fragments.FragmentTarjetasTraspaso;
import com.welrilix.fragments.TraspasoFragment;
import com.welrilix.listeners.IOnClickMenuListener;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.services.WSLauncher;
import com.welrilix.services.WSListener;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menú principal de la tarjeta activa: saldo, opciones, lector QR para fidelizar o enviar puntos,
 * envío a ONG y respuesta del acortador de la invitación.
 */
public class MenuActivity extends AppActivity implements WSListener, IOnClickMenuListener {

    /**
     * Request codes let onActivityResult tell a loyalty scan (1) from a transfer-recipient scan
     * (2).
     */
    private static final int SCAN_FIDELIZAR = 1, SCAN_ENVIO = 2;

    /**
     * Holds this activity so callbacks can build intents, toasts and WSLauncher instances.
     */
    private Context _context;
    private MainMenuView _mainMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        _context = this;

        TitleBar titleBar = (TitleBar) findViewById(R.id.menu_titlebar);
        titleBar.setTitle(getDelegate().getIdentidad().getPlataforma());
        titleBar.setColor(getDelegate().getIdentidad().getColor());
        titleBar.setBackVisible(false);
        titleBar.setListener(new IOnTitleBarListener() {
            // Back is hidden here, so onBack does nothing; the menu button opens the drawer from
            // the right edge.
            @Override
            public void onBack() {}
            @Override
            public void onMenu() {
                getDrawerLayout().openDrawer(Gravity.RIGHT);
            }
        });

        _mainMenuView = (MainMenuView) findViewById(R.id.menu_main_menu);
        _mainMenuView.setListener(this);

        // Drawer
        setDrawerLayout((DrawerLayout) findViewById(R.id.menu_drawer_layout));
        // Both views go to AppActivity, and the menu button above reaches the drawer through
        // getDrawerLayout().
        setDrawerList((ListView) findViewById(R.id.menu_right_drawer));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume, not only at creation, so returning from another screen registers
        // this one again.
        getDelegate().setCurrentActivity(this);
        getDelegate().trackScreenView("Menu");

        // Points are re-read from the identity each time the screen is shown, so a balance changed
        // while away is displayed.
        _mainMenuView.setPuntos(getDelegate().getIdentidad().getPuntos());
        _mainMenuView.updateNotifications();
        // The menu places its options from measured sizes, so it waits for the layout.
        _mainMenuView.post(new Runnable() {
            @Override
            public void run() {
                _mainMenuView.onResume();
                _mainMenuView.startAnimation();
            }
        });
    }

    public MainMenuView getMainMenuView() {
        return _mainMenuView;
    }

    @Override
    public void onClick(eOpcion opcion) {
        switch (opcion) {
            case Movimientos:
                startActivity(new Intent(_context, MovimientosActivity.class));
                break;
            case Bonos:
            case Promociones:
                startActivity(new Intent(_context, BonosActivity.class));
                break;
            case Fidelizar:
                if (!lanzarLector(SCAN_FIDELIZAR))
                    Toast.makeText(_context, "No se ha encontrado un lector de códigos. Instale uno para continuar.", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false instead of throwing when no app handles the scan action, and each caller picks
     * its own fallback.
     */
    private boolean lanzarLector(int requestCode) {
        try {
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Entry point for sending points; a scanned number comes back through onActivityResult under
     * SCAN_ENVIO.
     */
    public void initQRScannerParaEnvio() {
        // Sin lector se abre el envío vacío para escribir el destinatario.
        if (!lanzarLector(SCAN_ENVIO))
            abrirTraspaso(null);
    }

    public void buscarTarjetasONG() {
        try {
            // If encoding fails, the exception is only printed and no loading view is shown,
            // because that call comes after the send.
            String s = String.format("token=%s", URLEncoder.encode(getDelegate().getIdentidad().getToken(), "UTF-8"));
            new WSLauncher(_context, this).sendGet("/fitarjetas/ong", s, null);
            getDelegate().showLoadingView(_context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new fragment so callers can link other fragments to it; a null numero leaves the
     * card field empty.
     */
    private TraspasoFragment abrirTraspaso(final String numero) {
        final TraspasoFragment fragment = new TraspasoFragment();
        fragment.setListener(this);
        openFragment(fragment);
        if (numero != null) {
            // Runs the pending transaction now, so the fragment's view and field exist before they
            // are read.
            getFragmentManager().executePendingTransactions();
            fragment.getNumTarjetaField().setText(numero);
            // The spinner's first selection, fired after the first layout, clears the field, so
            // the number is written again after it.
            final View vista = fragment.getView();
            vista.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener makes it run only once, and posting places the second
                    // write after callbacks already queued by that layout pass.
                    vista.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    vista.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.getNumTarjetaField().setText(numero);
                        }
                    });
                }
            });
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a missing result stops both request codes here.
        if (resultCode != RESULT_OK || data == null)
            return;

        String codigo = data.getStringExtra("SCAN_RESULT");
        switch (requestCode) {
            case SCAN_FIDELIZAR:
                try {
                    // The token and scanned code are both URL-encoded; the reply arrives in
                    // responseReceived under the same path.
                    String s = String.format("token=%s&codigo=%s",
                            URLEncoder.encode(getDelegate().getIdentidad().getToken(), "UTF-8"),
                            URLEncoder.encode(codigo, "UTF-8"));
                    new WSLauncher(_context, this).sendGet("/fitarjetas/fidelizar", s, null);
                    getDelegate().showLoadingView(_context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SCAN_ENVIO:
                // For a transfer, the scanned text is used directly as the destination card
                // number.
                abrirTraspaso(codigo);
                break;
        }
    }

    // WSListener.
    @Override
    public void responseReceived(JSONObject data, String action, Object tag) {
        // Removed before any branch, so the loading view never stays up after a reply.
        getDelegate().removeLoadingView();
        try {
            // El acortador responde sin el sobre success/response.
            if (WSLauncher.URL_SHORTENER.equals(action)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, String.format("¡Únete a %s con mi invitación! %s",
                        getDelegate().getIdentidad().getPlataforma(), data.getString("id")));
                startActivity(Intent.createChooser(intent, "Invitar a un amigo"));
                return;
            }

            // Verificar la existencia de errores en el servidor.
            if (!data.getBoolean("success"))
                throw new Exception(data.getString("message"));

            // The action is the path passed to sendGet; an unknown path is ignored.
            switch (action) {
                case "/fitarjetas/fidelizar":
                    // The earned points go to both the view and the identity; for example, a
                    // balance of 100 plus Puntos 15 shows 115 now and after the next resume.
                    double puntos = data.getJSONObject("response").getDouble("Puntos");
                    Identidad identidad = getDelegate().getIdentidad();
                    _mainMenuView.addPuntos(puntos);
                    identidad.setPuntos(identidad.getPuntos() + puntos);
                    Toast.makeText(_context, data.optString("message"), Toast.LENGTH_LONG).show();
                    break;
                case "/fitarjetas/ong":
                    // Opens the transfer form first and then lays the NGO list over
                    // android.R.id.content; a pick is passed back to that form as its
                    // ITarjetaTraspasoListener.
                    TraspasoFragment traspasoFragment = abrirTraspaso(null);
                    FragmentTarjetasTraspaso fragment = new FragmentTarjetasTraspaso();
                    fragment.setListener(this);
                    fragment.setTarjetaListener(traspasoFragment);
                    fragment.setTarjetasArray(data.getJSONArray("response"));
                    getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
                    break;
            }
        } catch (JSONException e) {
            mostrarAviso("Ha habido un problema con la respuesta del servidor. Por favor, inténtelo de nuevo.");
            e.printStackTrace();
        } catch (Exception e) {
            mostrarAviso(e.getMessage());
        }
    }

    @Override
    public void requestFinishedWithError(String error, String action, Object tag) {
        // Every failed action gets the same fixed notice once the loading view is removed.
        getDelegate().removeLoadingView();
        mostrarAviso("No se ha podido conectar con el servidor. Por favor, inténtelo de nuevo.");
    }
}
