/*
 * Lets a user look up existing loyalty cards by choosing a platform and an identification type
 * (phone, ID document or email) and then typing the value. Dismissing the instructions overlay
 * requests the platform list from the server, and the reply refills the platform spinner. The
 * continue button checks the inputs and sends a search request. Both replies arrive through
 * responseReceived or requestFinishedWithError, which branch on the action path: found cards are
 * stored on the delegate and the card selector opens, while an empty result offers registration
 * with the entered data. The spinner listeners keep _idplataforma, _nombreplataforma and
 * _tipobusqueda in step with the selections, and these fields build both the search query and the
 * registration extras.
 */
package com.welrilix.fideliza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.welrilix.customViews.EditTextGravityLight;
import com.welrilix.customViews.TextViewGravityLight;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.SuscripcionItem;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.services.WSLauncher;
import com.welrilix.services.WSListener;
import com.welrilix.utiles.Helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class BienvenidoActivity extends AppActivity implements WSListener {

    private Context                 _context;
    /**
     * Selected platform id; 0 means none is chosen and blocks the search. onCreate first sets it
     * from the subscription helper, then spinner selection overwrites it, or the helper sets it
     * again when the platform selector is hidden.
     */
    private int                     _idplataforma;
    /**
     * Platform name forwarded to the registration screen. It stays null until a spinner item is
     * selected or the selector is hidden for a restricted app.
     */
    private String                  _nombreplataforma;
    private Spinner                 _spinplataforma;
    private Spinner                 _spinidentificacion;
    private EditTextGravityLight    _txtidentificacionvalor;
    /**
     * Search type code sent as the "tipo" query parameter and forwarded to later screens: 0 for
     * phone, 1 for ID document or passport, 2 for email, set from the identification spinner
     * position.
     */
    private int                     _tipobusqueda;
    /**
     * Whether the user already has cards. It comes from the "HAYTARJETAS" extra (default true) and
     * is only forwarded, unchanged, to the add-card screen.
     */
    private boolean                 _hayTarjetas = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = BienvenidoActivity.this;

        _hayTarjetas = getIntent().getBooleanExtra("HAYTARJETAS", true);

        // Plataforma por defecto de la suscripción.
        _idplataforma = Helpers.GetIdSuscripcion(_context);

        // The "ATRAS" extra decides whether the title bar shows a back button; without the extra
        // the screen opens with none.
        Boolean atras = getIntent().getBooleanExtra("ATRAS", false);

        setContentView(R.layout.activity_bienvenido);

        // Funcionalidad de la barra superior.
        TitleBar titleBar = (TitleBar) findViewById(R.id.bienvenido_titlebar);

        // El botón de atrás se muestra según el extra recibido.
        titleBar.setBackVisible(atras);

        titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                // Back only closes this screen; no result is returned to the caller.
                finish();
            }
            @Override
            public void onMenu() {}
        });

        // Creamos los adaptadores para los spinners.
        ArrayAdapter<SuscripcionItem> suscripcionItemArrayAdapter = new ArrayAdapter<>(
                _context,
                R.layout.custom_spinner_item,
                SuscripcionItem.getDefaults());
        // The identification types come from a string array resource. Their order must match the
        // position switch in the listener below, where 0 is phone, 1 is document and anything else
        // is email. The platform spinner starts with SuscripcionItem.getDefaults() until the
        // server list replaces its adapter.
        ArrayAdapter<String> tipoIdentificacionAdapter = new ArrayAdapter<>(
                _context,
                R.layout.custom_spinner_item,
                Arrays.asList(this.getResources().getStringArray(R.array.TipoIdentificacion)));

        _txtidentificacionvalor = (EditTextGravityLight) findViewById(R.id.bienvenido_txtidentificacionvalor);

        LinearLayout linearPlataforma = (LinearLayout) findViewById(R.id.bienvenido_plataforma);
        _spinplataforma = (Spinner) findViewById(R.id.bienvenido_spinplataforma);
        _spinplataforma.setAdapter(suscripcionItemArrayAdapter);

        _spinplataforma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter view instead of using the position, so it works
                // with whichever adapter is set at the time, default or server-supplied.
                SuscripcionItem suscripcionItem = (SuscripcionItem) parent.getSelectedItem();
                _idplataforma = suscripcionItem.getId();
                _nombreplataforma = suscripcionItem.getNombre();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Resetting the id to 0 makes the continue button refuse to search until a
                // platform is selected again.
                _idplataforma = 0;
            }
        });

        _spinidentificacion = (Spinner) findViewById(R.id.bienvenido_spinidentificacion);
        _spinidentificacion.setAdapter(tipoIdentificacionAdapter);
        _spinidentificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the field on every change of type, so a value typed for the previous type
                // is never sent under the new one.
                _txtidentificacionvalor.setText("");

                // Example: choosing the second entry (position 1) switches to a text keyboard,
                // shows the document hint and sets _tipobusqueda to 1, which the search later
                // sends as "tipo=1".
                switch (position) {
                    case 0:
                        // Teléfono.
                        _txtidentificacionvalor.setInputType(InputType.TYPE_CLASS_PHONE);
                        _txtidentificacionvalor.setHint("666555444");
                        // De acuerdo con la API.
                        _tipobusqueda = 0;
                        break;
                    case 1:
                        // DNI o Pasaporte.
                        _txtidentificacionvalor.setInputType(InputType.TYPE_CLASS_TEXT);
                        _txtidentificacionvalor.setHint("12345678A");
                        // De acuerdo con la API.
                        _tipobusqueda = 1;
                        break;
                    // Every position from 2 upward lands here, so any extra array entries would
                    // all search by email.
                    default:
                        // Correo electrónico.
                        _txtidentificacionvalor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        _txtidentificacionvalor.setHint("ejemplo@ejemplo.com");
                        // De acuerdo con la API.
                        _tipobusqueda = 2;
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Opciones del pie.
        ImageButton buttonContinuar = (ImageButton) findViewById(R.id.bienvenido_pie_continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comprobaciones.
                if (_idplataforma == 0) {
                    Toast.makeText(_context, "Es necesario seleccionar una plataforma.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (_txtidentificacionvalor.getText().toString().isEmpty()) {
                    Toast.makeText(_context, "Es necesario introducir el dato requerido.", Toast.LENGTH_SHORT).show();
                    return;
                }
                String valor;
                try {
                    valor = URLEncoder.encode(_txtidentificacionvalor.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard charset on every Java platform, so this fallback to the
                    // raw text is not expected to run.
                    valor = _txtidentificacionvalor.getText().toString();
                }
                // Example: platform 7, type 0 and value 666555444 give
                // "plataforma=7&tipo=0&valor=666555444".
                String s = String.format(
                        "plataforma=%s&tipo=%s&valor=%s",
                        _idplataforma,
                        _tipobusqueda,
                        valor );
                // The reply comes back to responseReceived, or on failure to
                // requestFinishedWithError, with action "/firegistro/buscar". Both paths hide the
                // loading view shown on the next line.
                new WSLauncher(_context, BienvenidoActivity.this).sendGet("/firegistro/buscar", s, null);
                getDelegate().showLoadingView(_context);
            }
        });

        TextViewGravityLight tenerTarjeta = (TextViewGravityLight) findViewById(R.id.bienvenido_tengotarjeta);
        tenerTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the add-card flow and forwards _hayTarjetas. Finishing this screen
                // means back will not return to it.
                Intent i = new Intent(_context, AgregarTarjetaActivity.class);
                i.putExtra("HAYTARJETAS", _hayTarjetas);
                startActivity(i);
                finish();
            }
        });

        // De acuerdo con la app carga un identificador para la plataforma.
        if (Helpers.RestriccionSuscripcion(_context).equals("fideliza")) {
            linearPlataforma.setVisibility(View.VISIBLE);
        } else {
            linearPlataforma.setVisibility(View.GONE);
            switch (Helpers.RestriccionSuscripcion(_context)) {
                default:
                    _idplataforma = Helpers.GetIdSuscripcion(_context);
                    _nombreplataforma = Helpers.GetNombreSuscripcion(_context);
                    break;
            }
        }

        // Si la app está personalizada, las instrucciones muestran el nombre de la suscripción.
        if (!Helpers.RestriccionSuscripcion(_context).equals("fideliza")) {
            // For a restricted app the instructions string is used as a format with the
            // subscription name as its argument.
            TextViewGravityLight instruccionesTexto = (TextViewGravityLight) findViewById(R.id.bienvenido_instrucciones_texto);
            instruccionesTexto.setText( String.format(getResources().getString(R.string.instrucciones), Helpers.GetNombreSuscripcion(_context)) );
        }

        ImageButton instruccionesContinuar = (ImageButton) findViewById(R.id.bienvenido_instrucciones_boton);
        instruccionesContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the overlay is what starts the platform request, so the spinner keeps its
                // default items until the user taps this button.
                RelativeLayout instrucciones = (RelativeLayout) findViewById(R.id.bienvenido_instrucciones);
                instrucciones.setVisibility(View.GONE);

                // Pedir las suscripciones.
                new WSLauncher(_context, BienvenidoActivity.this).sendGet("/firegistro/plataformas", null, null);
                getDelegate().showLoadingView(_context);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground: it records the screen view and registers this
        // activity as the delegate's current one.
        getDelegate().trackScreenView("Agregar Tarjeta");
        getDelegate().setCurrentActivity(BienvenidoActivity.this);
    }

    // WSListener.
    @Override
    public void responseReceived(JSONObject data, final String action, Object extra) {
        // A reply with success false is turned into an exception. The catch block below shows the
        // server's message in a dialog.
        try {
            // Verificar la existencia de errores en el servidor.
            if (!data.getBoolean("success"))
                throw new Exception(data.getString("message"));

            // Branches on the action path that was passed to sendGet, so one listener serves both
            // the platform request and the search request.
            switch (action) {
                case "/firegistro/plataformas":
                    JSONArray jsonArrayPlataformas = data.getJSONArray("response");
                    // An empty list leaves the spinner adapter unchanged and shows a retry dialog
                    // instead. The retry shows the loading view again and resends the same
                    // request.
                    if (jsonArrayPlataformas == null || jsonArrayPlataformas.length() <= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                        builder.setTitle("AVISO")
                                .setMessage("No se han podido obtener las plataformas.")
                                .setPositiveButton("REINTENTAR", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getDelegate().showLoadingView(_context);
                                        new WSLauncher(_context, BienvenidoActivity.this).sendGet("/firegistro/plataformas", null, null);
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    }
                    // Each element becomes a SuscripcionItem in server order, and the new list
                    // replaces the spinner adapter wholesale.
                    ArrayList<SuscripcionItem> suscripcionItems = new ArrayList<>();
                    for (int i = 0; i < jsonArrayPlataformas.length(); i++) {
                        JSONObject oSuscripcion = jsonArrayPlataformas.getJSONObject(i);
                        SuscripcionItem suscripcionItem = new SuscripcionItem(oSuscripcion);
                        suscripcionItems.add(suscripcionItem);
                    }

                    ArrayAdapter<SuscripcionItem> suscripcionItemArrayAdapter = new ArrayAdapter<>(
                            _context,
                            R.layout.custom_spinner_item,
                            suscripcionItems);
                    _spinplataforma.setAdapter(suscripcionItemArrayAdapter);

                    break;
                case "/firegistro/buscar":
                    JSONArray jsonArray = data.getJSONArray("response");
                    // No se han encontrado tarjetas, hay que registrarse.
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                        builder.setTitle("AVISO")
                                .setMessage("No se han encontrado tarjetas con esos datos.")
                                .setPositiveButton("REGISTRARSE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(_context, RegistroInicioActivity.class);
                                        intent.putExtra("PLATAFORMA", _idplataforma);
                                        intent.putExtra("PLATAFORMANOMBRE", _nombreplataforma);
                                        intent.putExtra("TIPOBUSQUEDA", _tipobusqueda);
                                        intent.putExtra("VALOR", _txtidentificacionvalor.getText().toString());
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("VOLVER", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return;
                    }
                    // Se han encontrado tarjetas, la activity deberá cargar este array.
                    getDelegate().setTarjetasEncontradas(new ArrayList<Tarjeta>());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject oTarjeta = jsonArray.getJSONObject(i);
                        Tarjeta tarjeta = new Tarjeta(oTarjeta);
                        getDelegate().getTarjetasEncontradas().add(tarjeta);
                    }
                    // Pasar el tipo de identificación introducido.
                    Intent intent = new Intent(_context, TarjetasSelectorActivity.class);
                    intent.putExtra("TIPO", _tipobusqueda);
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            // Handles every failure here, whether success is false, a key is missing or parsing
            // fails, by showing the exception's message in a dialog that only closes itself.
            AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
            dialog.setTitle(R.string.app_name)
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } finally {
            // The finally block runs on every path, including the early return, so the loading
            // view shown before each request is removed once its reply is handled.
            getDelegate().removeLoadingView();
        }
    }

    @Override
    public void requestFinishedWithError(String error, String action, Object extra) {
        // For transport failures, the platform request gets the same retry dialog as an empty
        // list, and any other action gets a fixed connection message. The error text itself is
        // never shown.
        getDelegate().removeLoadingView();

        switch (action) {
            case "/firegistro/plataformas":
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle("AVISO")
                        .setMessage("No se han podido obtener las plataformas.")
                        .setPositiveButton("REINTENTAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getDelegate().showLoadingView(_context);
                                new WSLauncher(_context, BienvenidoActivity.this).sendGet("/firegistro/plataformas", null, null);
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            default:
                AlertDialog.Builder dialogo = new AlertDialog.Builder(_context);
                dialogo.setTitle(R.string.app_name)
                        .setMessage("No se ha podido conectar con el servidor. Por favor, inténtelo de nuevo.")
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.cancel();
                                    }
                                })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
        }
    }
}
