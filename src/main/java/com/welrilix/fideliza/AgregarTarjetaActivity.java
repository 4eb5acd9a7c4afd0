/*
 * The add button runs validar, which requires all three fields and sends the validation request
 * while a loading view covers the screen. The reply reaches responseReceived or
 * requestFinishedWithError, and both remove that view first. The request state comes back as the
 * tag, so the saved card uses the number, user and password that were sent, not the fields'
 * current text. Any failure, from the service or the database, ends in mostrarAviso.
 */
package com.welrilix.fideliza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welrilix.customViews.EditTextGravityLight;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.Plataforma;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.services.WSLauncher;
import com.welrilix.services.WSLauncherState;
import com.welrilix.services.WSListener;
import com.welrilix.services.actions.ActionValidarTarjetaResponse;
import com.welrilix.services.actions.ActionValidarTarjetaState;
import com.welrilix.utiles.DataBaseHelper;
import com.welrilix.utiles.Helpers;

import org.json.JSONObject;

/**
 * Alta de una tarjeta existente: valida número, usuario y contraseña con "/fitarjetas/validar" y,
 * si el servicio la acepta, guarda la plataforma y la tarjeta en la base de datos local.
 */
public class AgregarTarjetaActivity extends AppActivity implements WSListener {

    private Context _context;
    private EditTextGravityLight _numero;
    private EditTextGravityLight _usuario;
    private EditTextGravityLight _pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_tarjeta);

        _context = this;

        TitleBar titleBar = (TitleBar) findViewById(R.id.agregar_titlebar);
        titleBar.setTitle("Agregar Tarjeta");
        titleBar.setMenuVisible(false);
        // Sin tarjetas guardadas no hay pantalla a la que volver.
        titleBar.setBackVisible(getIntent().getBooleanExtra("HAYTARJETAS", false));
        titleBar.setListener(new IOnTitleBarListener() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onMenu() {}
        });

        _numero = (EditTextGravityLight) findViewById(R.id.agregar_numero);
        _usuario = (EditTextGravityLight) findViewById(R.id.agregar_usuario);
        _pwd = (EditTextGravityLight) findViewById(R.id.agregar_pwd);
        _numero.setText(getIntent().getStringExtra("NUMERO"));

        ImageButton btnAgregar = (ImageButton) findViewById(R.id.agregar_boton);
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validar();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDelegate().trackScreenView("Agregar Tarjeta");
        // Registers this screen with the application object on every resume, so it is current
        // again after returning from another screen.
        getDelegate().setCurrentActivity(this);
    }

    private void validar() {
        String numero = _numero.getText().toString();
        String usuario = _usuario.getText().toString();
        String pwd = _pwd.getText().toString();
        // Only zero-length fields are rejected; a field of spaces passes.
        if (numero.isEmpty() || usuario.isEmpty() || pwd.isEmpty()) {
            Toast.makeText(_context, "Es necesario rellenar todos los campos.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ActionValidarTarjetaState state = new ActionValidarTarjetaState(Helpers.RestriccionSuscripcion(_context), numero, usuario, pwd, false);
            new WSLauncher(_context, this).sendGet("/fitarjetas/validar", state.getParamsString(), state);
            // The loading view is shown only after sendGet returns without throwing; an exception
            // skips it and is only printed.
            getDelegate().showLoadingView(_context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // WSListener.
    @Override
    public void responseReceived(JSONObject data, String action, Object tag) {
        getDelegate().removeLoadingView();
        try {
            ActionValidarTarjetaResponse resp = new ActionValidarTarjetaResponse(_context, data);
            // An unsuccessful reply becomes an exception so its message reaches the same catch and
            // dialog as database errors.
            if (!resp.getSuccess())
                throw new Exception(resp.getMessage());
            ActionValidarTarjetaState st = (ActionValidarTarjetaState) ((WSLauncherState) tag).getData();
            DataBaseHelper db = new DataBaseHelper(getApplicationContext());

            // Plataforma: se inserta o se actualiza según PLATAFORMAID.
            Plataforma plataforma = resp.getPlataforma();
            // The subscription comes from the request state, not from the response.
            plataforma.setSuscripcion(st.getSuscripcion());
            Plataforma plataformaDao = new Plataforma(db);
            boolean existe = false;
            // Scans every stored platform for the same id: stored ids 1 and 4 with a response id
            // of 4 lead to Update, while an id of 7 leads to Insert.
            for (Plataforma p : plataformaDao.Get())
                existe |= p.getId() == plataforma.getId();
            if (existe)
                plataformaDao.Update(plataforma);
            else
                plataformaDao.Insert(plataforma);

            // The platform is saved first because Tarjeta.Get joins on PLATAFORMAS and would not
            // return a card without it; the local id 0 is not written by toValues.
            new Tarjeta(db).Insert(new Tarjeta(0, resp.getIdTarjeta(), "Tarjeta " + resp.getNombre(),
                    st.getUsuario(), st.getPwd(), st.getTarjeta(), resp.getCodigoReferencia(), plataforma.getId()));

            Intent intent = new Intent(_context, TarjetasActivity.class);
            // NEW_TASK with CLEAR_TASK discards the existing back stack, so the card list opens as
            // the only screen and Back cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            mostrarAviso(e.getMessage());
        }
    }

    @Override
    public void requestFinishedWithError(String error, String action, Object tag) {
        getDelegate().removeLoadingView();
        mostrarAviso("No se ha podido conectar con el servidor. Por favor, inténtelo de nuevo.");
    }
}
