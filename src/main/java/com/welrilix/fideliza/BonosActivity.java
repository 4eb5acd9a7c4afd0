package com.welrilix.fideliza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welrilix.customViews.BonoView;
import com.welrilix.entidades.Bono;
import com.welrilix.fragments.DetalleBonoFragment;
import com.welrilix.listeners.IOnClickBonoListener;
import com.welrilix.services.WSLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta es una clase de tipo SelectorActivity que muestra un listado de objetos Bono.
 *
 */
public class BonosActivity extends SelectorActivity implements IOnClickBonoListener {

    private Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Contexto para ser utilizado en esta clase.
        _context = this;

        // Título de la actividad.
        getTitleBar().setTitle("Bonos");

        try {
            // The token is URL-encoded before it goes into the query. For example, the token
            // "abc/def" gives "token=abc%2Fdef".
            String s = String.format("token=%s",
                    URLEncoder.encode(getDelegate().getIdentidad().getToken(), "UTF-8"));
            new WSLauncher(_context, this).sendGet("/fibonos/todos", s, null);
            getDelegate().showLoadingView(_context);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, recording the screen view and registering this
        // activity as the delegate's current one.
        getDelegate().trackScreenView("Bonos");
        getDelegate().setCurrentActivity(BonosActivity.this);
    }

    @Override
    public void responseReceived(JSONObject data, String action, Object extra) {
        try {
            // Verificar la existencia de errores en el servidor.
            if (!data.getBoolean("success"))
                throw new Exception(data.getString("message"));

            switch (action) {
                case "/fibonos/todos":
                    // JSONArray de Bono.
                    JSONArray jsonArray = data.getJSONArray("response");
                    // An empty or missing voucher list is treated as an error, so the user sees
                    // the message and the screen closes when it is acknowledged.
                    if (jsonArray == null || jsonArray.length() <= 0)
                        throw new Exception("No tienes bonos disponibles :(");

                    // Rows are appended to the existing list in server order; earlier rows are not
                    // removed.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BonoView item = new BonoView(_context);
                        item.setListener(BonosActivity.this);
                        item.setBono(new Bono(jsonArray.getJSONObject(i)));
                        getList().addView(item);
                    }

                    break;
                case "/fibonos/bono":
                    JSONObject jsonObject = data.getJSONObject("response");
                    if (jsonObject == null)
                        throw new Exception("No existe el Bono solicitado.");

                    Bono bono = new Bono(jsonObject);

                    // El objeto que queremos actualizar.
                    BonoView view = null;
                    // Buscamos si está en la lista.
                    for (int i = 0; i < getList().getChildCount(); i++) {
                        if (getList().getChildAt(i) instanceof BonoView) {
                            view = (BonoView) getList().getChildAt(i);
                            if (view.getBonoId() == bono.getId()) {
                                break;
                            }
                        }
                    }

                    if (view != null && view.getBonoId() == bono.getId())
                        view.setBono(bono);

                    break;
            }
        } catch (JSONException e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
            dialog.setTitle(R.string.app_name)
                    .setMessage("Ha habido un problema con la respuesta del servidor. Por favor, inténtelo de nuevo.")
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    BonosActivity.this.finish();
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
                                    BonosActivity.this.finish();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } finally {
            // Runs after either action or any failure, removing the loading view shown when the
            // request was sent.
            getDelegate().removeLoadingView();
        }
    }

    @Override
    public void requestFinishedWithError(String error, String action, Object extra) {
        getDelegate().removeLoadingView();

        // Any transport failure closes the screen once the user acknowledges the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
        dialog.setTitle(R.string.app_name)
                .setMessage("No se ha podido conectar con el servidor. Por favor, inténtelo de nuevo.")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                BonosActivity.this.finish();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onClick(Bono bono) {
        // The fragment gets this activity as its listener and the tapped voucher; openFragment is
        // inherited from SelectorActivity.
        DetalleBonoFragment fragment = new DetalleBonoFragment();
        fragment.setListener(BonosActivity.this);
        fragment.setBono(bono);
        openFragment(fragment);
    }

}
