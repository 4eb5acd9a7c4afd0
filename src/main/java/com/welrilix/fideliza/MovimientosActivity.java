package com.welrilix.fideliza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welrilix.customViews.MovimientoView;
import com.welrilix.entidades.Movimiento;
import com.welrilix.fragments.DetalleMovimientoFragment;
import com.welrilix.listeners.IOnClickMovimientoListener;
import com.welrilix.services.WSLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta es una clase de tipo SelectorActivity que muestra un listado de objetos Movimiento.
 *
 */
public class MovimientosActivity extends SelectorActivity implements IOnClickMovimientoListener {

    private Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = this;

        getTitleBar().setTitle("Movimientos");

        try {
            // The token is URL-encoded so that characters such as "/" or "+" survive in the query
            // string.
            String s = String.format("token=%s",
                    URLEncoder.encode(getDelegate().getIdentidad().getToken(), "UTF-8") );
            new WSLauncher(_context, this).sendGet("/fimovimientos/todos", s, null);
            getDelegate().showLoadingView(_context);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, nothing is requested and no loading view appears, leaving an
            // empty list.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, recording the screen view and registering this
        // activity as the delegate's current one.
        getDelegate().trackScreenView("Movimientos");
        getDelegate().setCurrentActivity(MovimientosActivity.this);
    }

    @Override
    public void responseReceived(final JSONObject data, String action, Object extra) {
        try {
            switch (action) {
                case "/fimovimientos/todos":
                    // Verificar la existencia de errores en el servidor.
                    if (!data.getBoolean("success"))
                        throw new Exception(data.getString("message"));

                    JSONArray jsonArray = data.getJSONArray("response");
                    // An empty or missing list is reported as an error whose message is shown in
                    // the dialog below.
                    if (jsonArray == null || jsonArray.length() <= 0)
                        throw new Exception("No tienes movimientos :(");

                    // Each entry becomes a row appended in server order, with this activity as the
                    // row's click listener.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MovimientoView item = new MovimientoView(_context);
                        item.setListener(MovimientosActivity.this);
                        item.setMovimiento(new Movimiento(jsonArray.getJSONObject(i)));
                        getList().addView(item);
                    }

                    break;
                case "/fimovimientos/id":
                    // Verificar la existencia de errores en el servidor.
                    if (!data.getBoolean("success"))
                        throw new Exception(data.getString("message"));

                    DetalleMovimientoFragment fragment = new DetalleMovimientoFragment();
                    fragment.setListener(MovimientosActivity.this);
                    // A missing "response" key raises JSONException, which leads to the dialog
                    // that finishes the activity.
                    fragment.setMovimiento(new Movimiento(data.getJSONObject("response")));

                    // The detail opens over the list through the inherited openFragment, so the
                    // list rows stay in place underneath.
                    openFragment(fragment);

                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON from either action gets a fixed message, and OK finishes the
            // activity.
            AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
            dialog.setTitle(R.string.app_name)
                    .setMessage("Ha habido un problema con la respuesta del servidor. Por favor, inténtelo de nuevo.")
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    MovimientosActivity.this.finish();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
            dialog.setTitle(R.string.app_name)
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (action == "/fimovimientos/todos")
                                        MovimientosActivity.this.finish();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } finally {
            // Runs on every path so the loading view shown for either request is removed.
            getDelegate().removeLoadingView();
        }
    }

    @Override
    public void requestFinishedWithError(String error, String action, Object extra) {
        // Transport failures for either request close the screen once acknowledged.
        getDelegate().removeLoadingView();

        AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
        dialog.setTitle(R.string.app_name)
                .setMessage("No se ha podido conectar con el servidor. Por favor, inténtelo de nuevo.")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MovimientosActivity.this.finish();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onClick(Movimiento movimiento) {
        try {
            // Example: token "abc" and movement id 42 give "token=abc&id=42". %d needs getId() to
            // return an integer type, or format throws.
            String s = String.format("token=%s&id=%d",
                    URLEncoder.encode(getDelegate().getIdentidad().getToken(), "UTF-8"),
                    movimiento.getId() );
            new WSLauncher(_context, this).sendGet("/fimovimientos/id", s, null);
            getDelegate().showLoadingView(_context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
