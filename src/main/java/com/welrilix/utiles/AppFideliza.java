/*
 * Application-wide hub for the loyalty app. It holds the current activity, the active identity,
 * the cards found, pending notifications per platform, one shared loading dialog and a Google
 * Analytics tracker, and it is also the click listener of the side menu. getOptions builds the
 * menu entries from the current activity and the platform flags, and onItemClick rebuilds that
 * same list to map a clicked position to an action, so both must see the same state. The invite
 * action checks the signup URL and referral code, resolves the URL's redirect on a background
 * task, rewrites its query and hands it to WSLauncher for shortening.
 */
package com.welrilix.utiles;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.welrilix.JADASH.R;
import com.welrilix.adapters.EnvioListAdapter;
import com.welrilix.entidades.Identidad;
import com.welrilix.entidades.MenuOpcion;
import com.welrilix.entidades.Notificacion;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.fideliza.AppActivity;
import com.welrilix.fideliza.MenuActivity;
import com.welrilix.fideliza.PerfilActivity;
import com.welrilix.fideliza.TarjetasActivity;
import com.welrilix.fragments.AsociadosFragment;
import com.welrilix.fragments.DetalleTarjetaFragment;
import com.welrilix.services.WSLauncher;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFideliza extends Application implements AdapterView.OnItemClickListener {

    /**
     * Static references set in onCreate so getInstance and the menu code reach the running
     * Application object.
     */
    private static Context _context;
    private static AppFideliza singleton = null;

    /**
     * Set by setCurrentActivity. It decides which menu options are listed and hosts every dialog,
     * fragment and intent started from the menu; while it is null, onItemClick does nothing.
     */
    AppActivity _currentActivity;
    private List<Object> _options;

    private ProgressDialog loadingView;

    public static AppFideliza getInstance(){
        if (singleton == null)
            singleton = new AppFideliza();
        return singleton;
    }

    /**
     * Runs before any activity starts, so from then on getInstance returns this running instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        _context = this;
        singleton = this;

        // Cada 15 segundos vuelca los hits que tenga en cola a Analytics
        GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(15);
    }

    /**
     * Builds a new list on every call and also stores it in _options. Position 0 is always the
     * HEADER string. Example: with a MenuActivity current and both invite and transfer allowed,
     * the positions are Perfil 1, Ver Tarjeta 2, associates 3, Invitar 4, Enviar 5 and Cambiar
     * Tarjeta 6. Without those two flags, Cambiar Tarjeta is at 4.
     */
    public List<Object> getOptions(Context context) {
        _options = new ArrayList<>();

        _options.add("HEADER");
        // Opciones por defecto
        _options.add(new MenuOpcion(R.drawable.btn_perfil, "Perfil", MenuOpcion.Tags.PERFIL));
        _options.add(new MenuOpcion(R.drawable.btn_ver, "Ver Tarjeta", MenuOpcion.Tags.VERTARJETA));

        // The label depends on the subscription restriction: servicioscolabora shows Asociados,
        // and any other value shows Comercios.
        Boolean isServiciosColabora = Helpers.RestriccionSuscripcion(this).equals("servicioscolabora");
        String tipoAsociado = isServiciosColabora ? "Asociados" : "Comercios";

        _options.add(new MenuOpcion(R.drawable.ic_comercio, tipoAsociado, MenuOpcion.Tags.VERASOCIADOS));
        // Both conditional entries need a MenuActivity and a platform flag equal to 1, so in other
        // activities the menu never offers inviting or sending rewards.
        if (_currentActivity instanceof MenuActivity && getIdentidad().getTarjeta().getPlataforma().getInvitar() == 1)
            _options.add(new MenuOpcion(R.drawable.btn_share, "Invitar", MenuOpcion.Tags.INVITARAMIGO));
        if (_currentActivity instanceof MenuActivity && getIdentidad().getTarjeta().getPlataforma().getTraspasoPuntos() == 1)
            _options.add(new MenuOpcion(R.drawable.btn_traspaso, String.format("Enviar %s", getIdentidad().getTextoRecompensa()), MenuOpcion.Tags.TRASPASOPUNTOS));

        _options.add(new MenuOpcion(R.drawable.btn_cambiar, "Cambiar Tarjeta", MenuOpcion.Tags.CAMBIARTARJETA));

        return _options;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (_currentActivity == null) {
            return;
        }

        // Close menu
        _currentActivity.getDrawerLayout().closeDrawer(Gravity.RIGHT);

        // The list is rebuilt here, so a position only maps to the clicked row while the current
        // activity and identity match those used when the menu was drawn. The HEADER row fails the
        // instanceof check and does nothing.
        if (getOptions(_context).get(position) instanceof MenuOpcion) {
            MenuOpcion menuOpcion = (MenuOpcion) getOptions(_context).get(position);

            switch (menuOpcion.getTag()) {
                case VERTARJETA:
                    DetalleTarjetaFragment detalleTarjetaFragment = new DetalleTarjetaFragment();
                    detalleTarjetaFragment.setListener(_currentActivity);
                    _currentActivity.openFragment(detalleTarjetaFragment);
                    break;
                case VERASOCIADOS:
                    AsociadosFragment asociadosFragment = new AsociadosFragment();
                    asociadosFragment.setListener(_currentActivity);
                    asociadosFragment.setContext(_currentActivity);
                    _currentActivity.openFragment(asociadosFragment);
                    break;
                case PERFIL:
                    // On the profile screen no new instance is started. The OPCIONES extra is
                    // false here and true in the OPCIONES case below.
                    if (!(_currentActivity instanceof PerfilActivity)) {
                        Intent intent = new Intent(_currentActivity, PerfilActivity.class);
                        intent.putExtra("OPCIONES", false);
                        _currentActivity.startActivity(intent);
                    }
                    break;
                case OPCIONES:
                    if (!(_currentActivity instanceof PerfilActivity)) {
                        Intent intent = new Intent(_currentActivity, PerfilActivity.class);
                        intent.putExtra("OPCIONES", true);
                        _currentActivity.startActivity(intent);
                    }
                    break;
                case CAMBIARTARJETA:
                    Intent intentTarjetasActivity = new Intent(_currentActivity, TarjetasActivity.class);
                    // NEW_TASK together with CLEAR_TASK discards the activities of the existing
                    // task, so TarjetasActivity starts as the only one and back does not return to
                    // the menu.
                    intentTarjetasActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    _currentActivity.startActivity(intentTarjetasActivity);
                    break;
                // region [ Traspaso Puntos ]

                case TRASPASOPUNTOS:
                    if (_currentActivity instanceof MenuActivity) {
                        final MenuActivity menuActivity = (MenuActivity) _currentActivity;
                        final EnvioListAdapter envioListAdapter = new EnvioListAdapter(menuActivity);
                        AlertDialog alertDialogEnvio = new AlertDialog.Builder(menuActivity)
                                .setTitle(String.format("Envío %s", getIdentidad().getTextoRecompensa()))
                                .setAdapter(envioListAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the row index in EnvioListAdapter: 0 starts the
                                        // QR scanner and 1 searches ONG cards. Any other index
                                        // only closes the dialog.
                                        switch (which) {
                                            case 0:
                                                // Envío mediante código QR
                                                menuActivity.initQRScannerParaEnvio();
                                                break;
                                            case 1:
                                                // Envío mediante ONG
                                                menuActivity.buscarTarjetasONG();
                                                break;
                                        }
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        alertDialogEnvio.show();
                    }
                    break;

                // endregion
                case INVITARAMIGO:
                    // Se muestra el diálogo de "Invitar a un amigo ..." sólo 1 vez
                    if (!getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE).getBoolean("INFO_INVITAR_FLAG", false)) {
                        // The flag is only saved when the user taps INVITAR AHORA, the dialog's
                        // only button, so dismissing it another way leaves the flag false and the
                        // dialog shows again next time. The host reward is cast to int, so 2.5
                        // appears as 2.
                        AlertDialog alertDialog = new AlertDialog.Builder(this.getCurrentActivity())
                                .setTitle("¡INVITA A UN AMIGO!")
                                .setMessage(String.format("Consigue %d %s por cada nuevo amigo que traigas a %s",
                                        (int)getIdentidad().getTarjeta().getPlataforma().getRecompensaAnfitrion(),
                                        getIdentidad().getTextoRecompensa(), getIdentidad().getPlataforma()))
                                .setPositiveButton("INVITAR AHORA", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences userPrefs = AppFideliza.this.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = userPrefs.edit();
                                        editor.putBoolean("INFO_INVITAR_FLAG", true);
                                        // commit writes synchronously, so the flag is stored
                                        // before the invitation starts.
                                        editor.commit();

                                        AppFideliza.this.lanzarInvitacion();
                                        dialog.cancel();
                                    }
                                })
                                .setIcon(R.mipmap.ic_launcher)
                                .create();
                        alertDialog.show();
                    }
                    else
                        lanzarInvitacion();
                    break;
            }
        }
    }

    /**
     * Returns without doing anything when the platform's signup URL or the card's referral code is
     * null, empty or a single space. Otherwise it shows the loading view and starts ExpandURLTask.
     * A URL that cannot be parsed instead removes the loading view and shows an error dialog.
     */
    private void lanzarInvitacion() {

        String urlAltaCliente = getIdentidad().getTarjeta().getPlataforma().getUrlAltaClientes();
        String codigoReferencia = getIdentidad().getTarjeta().getCodigoReferencia();

        // Validar si tiene definida una url para alta de clientes y un CodigoReferencia ...
        //
        if (urlAltaCliente == null || urlAltaCliente.isEmpty() || urlAltaCliente.equals(" ") ||
                codigoReferencia == null || codigoReferencia.isEmpty() || codigoReferencia.equals(" "))
            return;

        // Expandir la URL y luego acortarla
        //
        showLoadingView(getCurrentActivity());
        try {
            new ExpandURLTask(codigoReferencia).execute(new URL(urlAltaCliente));
        } catch (MalformedURLException e) {
            removeLoadingView();
            AlertDialog alertDialog = new AlertDialog.Builder(AppFideliza.this.getCurrentActivity())
                    .setTitle("¡ATENCIÓN!")
                    .setMessage(String.format("Ha ocurrido algún problema al crear la invitación. Inténtelo de nuevo.\n\n" +
                            "Si el error persiste, contacte con el Servicio de Atención de %s.",
                            AppFideliza.this.getIdentidad().getPlataforma()))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Resolves one redirect of the signup URL off the main thread, then on the main thread builds
     * the invitation URL and sends it for shortening. A null or empty result closes the loading
     * view and shows the same error dialog as lanzarInvitacion.
     */
    private class ExpandURLTask extends AsyncTask<URL, Integer, String> {

        private String _codRef;

        public ExpandURLTask(String codRef) {
            _codRef = codRef;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            return;
        }

        @Override
        protected String doInBackground(URL... url) {

            // Only one URL is handled. Passing more returns an empty string, which onPostExecute
            // treats as failure.
            if (url.length > 1)
                return "";

            String result = "";
            try {
                URL unshortened = url[0];
                HttpURLConnection conn = (HttpURLConnection) unshortened.openConnection(Proxy.NO_PROXY);
                // Redirects are not followed, so the first response itself carries the Location
                // header with the target URL. A response without that header yields null, which
                // also counts as failure.
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                try {
                    String newURL = conn.getHeaderField("Location");
                    // result is assigned only after the body stream opens and closes, so a status
                    // for which getInputStream throws leaves it empty and the IOException is
                    // logged.
                    conn.getInputStream().close();
                    result = newURL;
                } finally {
                    // Se libera la conexión también cuando el servidor responde con error.
                    conn.disconnect();
                }
            } catch (IOException e) {
                Log.e("ExpandURLTask", String.format("Error al expandir la URL -> %s", e.getMessage()));
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String longUrl) {
            if (longUrl != null && !longUrl.isEmpty()) {
                // Reconstruye la URL con el código de referencia y la suscripción
                //
                String longURLInvitacion = "";
                // Example: base?token=abc splits into two parts and becomes
                // base?codref=C&suscripcion=S, with S taken from the card's platform. split drops
                // trailing empty strings, so base?token= yields one part and goes to the
                // subscription branch.
                String[] urlChunks = longUrl.split("\\?token\\=");
                if (urlChunks.length == 2)
                    longURLInvitacion = String.format("%s?codref=%s&suscripcion=%s", urlChunks[0], _codRef, getIdentidad().getTarjeta().getPlataforma().getSuscripcion());
                else if (urlChunks.length == 1) {
                    // base?suscripcion=X keeps X. A URL with neither marker is kept whole as the
                    // base and takes the card's subscription.
                    urlChunks = urlChunks[0].split("\\?suscripcion\\=");
                    // Sin suscripción en la URL se usa la de la tarjeta, como con el token.
                    longURLInvitacion = String.format("%s?codref=%s&suscripcion=%s", urlChunks[0], _codRef,
                            urlChunks.length > 1 ? urlChunks[1] : getIdentidad().getTarjeta().getPlataforma().getSuscripcion());
                }
                // Acortar la URL ...
                //
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("longUrl", longURLInvitacion);
                    // The cast relies on the current activity being a MenuActivity, the only
                    // activity where the invite option is listed.
                    WSLauncher wsLauncher = new WSLauncher(getCurrentActivity(),(MenuActivity)getCurrentActivity());
                    wsLauncher.sendUrlShortenerRequest(jsonObject);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else {
                removeLoadingView();
                AlertDialog alertDialog = new AlertDialog.Builder(AppFideliza.this.getCurrentActivity())
                        .setTitle("¡ATENCIÓN!")
                        .setMessage(String.format("Ha ocurrido algún problema al crear la invitación. Inténtelo de nuevo.\n\n" +
                                        "Si el error persiste, contacte con el Servicio de Atención de %s.",
                                AppFideliza.this.getIdentidad().getPlataforma()))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .create();
                alertDialog.show();
            }
        }
    }

    public AppActivity getCurrentActivity() {
        return _currentActivity;
    }

    public void setCurrentActivity(AppActivity activity) {
        _currentActivity = activity;
    }

    /**
     * Keeps at most one dialog. The first call creates it with the given context, and later calls
     * only reshow it, ignoring their context until removeLoadingView clears it. The content view
     * is set after show.
     */
    public void showLoadingView(Context context) {
        if (loadingView == null) {
            loadingView = new ProgressDialog(context,
                    android.R.style.Theme_Translucent);
            loadingView.show();
            loadingView.setContentView(R.layout.custom_loading_view);
        } else {
            loadingView.show();
        }
    }

    /**
     * Dismisses and forgets the dialog so the next showLoadingView builds a new one. With no
     * dialog, it does nothing.
     */
    public void removeLoadingView() {
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    private Identidad _identidad;
    private String _savedDeviceToken;

    /**
     * Falls back to Identidad.getDefault() until setIdentidad stores one, so callers get the
     * default object rather than the unset field.
     */
    public Identidad getIdentidad() {
        if (_identidad == null)
            return Identidad.getDefault();
        return _identidad;
    }

    public void setIdentidad(Identidad identidad) {
        _identidad = identidad;
    }

    /**
     * Reads the stored token once and caches it. When the preference is absent the field stays
     * null, so every call reads the preferences again.
     */
    public String getSavedDeviceToken() {
        if (_savedDeviceToken == null) {
            SharedPreferences userInfo = getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE);
            _savedDeviceToken = userInfo.getString("SAVED_DEVICE_TOKEN", null);
        }
        return _savedDeviceToken;
    }

    //region Google Analytics Methods

    private Tracker mTracker;

    /**
     * Obtains the default Google Analytics tracking object
     */
    public synchronized Tracker getDefaultTracker() {
        // Lazy creation under the method's lock, so concurrent first calls create only one
        // tracker, configured from app_tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.app_tracker);
        }
        return mTracker;
    }

    public void trackScreenView(String screen) {
        Tracker t = getDefaultTracker();
        t.setScreenName(screen);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Sends queued hits right away instead of waiting for the 15-second period set in
        // onCreate. trackException and trackEvent leave their hits to that period.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public void trackException(Exception e) {
        // A null exception sends nothing. The description is built from the current thread's name
        // and the exception, and the hit is always marked non-fatal.
        if (e != null) {
            Tracker t = getDefaultTracker();
            t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build()
            );
        }
    }

    public void trackEvent(String category, String action, String label) {
        Tracker t = getDefaultTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    //endregion

    //region Notifications Methods

    private HashMap<String, Notificacion> _notificaciones = new HashMap<>();

    public HashMap<String, Notificacion> getNotificaciones() { return _notificaciones; }

    public void addNotificacion(Notificacion notificacion) {

        if (notificacion == null)
            return;

        if (_notificaciones == null)
            _notificaciones = new HashMap<>();

        // Keyed by platform, so a second notification for the same platform replaces the first.
        _notificaciones.put(notificacion.getPlataforma(), notificacion);
    }

    public void removeNotificacion(Notificacion notificacion) {

        if (notificacion == null)
            return;

        // Removes only this platform's entry from the map but cancels every notification the app
        // shows. With an empty map, nothing is cancelled.
        if (_notificaciones != null && _notificaciones.size() > 0) {
            _notificaciones.remove(notificacion.getPlataforma());
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    //endregion

    //region Tarjetas encontradas

    private ArrayList<Tarjeta> _tarjetasEncontradas = new ArrayList<>();

    public ArrayList<Tarjeta> getTarjetasEncontradas() {
        return _tarjetasEncontradas;
    }

    /**
     * Stores the given list itself, so later changes by the caller are seen through
     * getTarjetasEncontradas.
     */
    public void setTarjetasEncontradas(ArrayList<Tarjeta> tarjetas) {
        _tarjetasEncontradas = tarjetas;
    }

    //endregion
}
