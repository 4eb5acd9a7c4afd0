/*
 * Runs a two-step screen for sending reward points to another card. In the COMPROBAR_ENVIO state
 * the user picks an identifier type and types a value, and the confirm button sends a GET to
 * /fitarjetas/gettarjeta. responseReceived then either fills in the single matching recipient or
 * overlays a FragmentTarjetasTraspaso, whose pick comes back through tarjetaSeleccionada. Both
 * paths switch _estado to CONFIRMAR_ENVIO and hide the search widgets, so the same button then
 * checks the amount against the user's points and posts the transfer. _estado, _tipoBusqueda,
 * _destinatario and _tarjetaDestino are the state these steps share.
 */
package com.welrilix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.welrilix.JADASH.R;
import com.welrilix.customViews.AutoResizeTextView;
import com.welrilix.customViews.EditTextGravityLight;
import com.welrilix.customViews.TextViewGravityLight;
import com.welrilix.customViews.TitleBar;
import com.welrilix.fideliza.MenuActivity;
import com.welrilix.listeners.IFragmentListener;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.services.ServiceResponse;
import com.welrilix.services.WSLauncher;
import com.welrilix.services.WSListener;
import com.welrilix.utiles.AppFideliza;
import com.welrilix.utiles.TraspasoWSHandler;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as WSListener only for the card lookup: the transfer POST is given its own
 * TraspasoWSHandler, so its reply never reaches responseReceived here.
 */
public class TraspasoFragment extends Fragment implements WSListener, FragmentTarjetasTraspaso.ITarjetaTraspasoListener{

    private IFragmentListener _listener;
    private EditTextGravityLight _numTarjetaField, _cantidadField;
    private TextViewGravityLight _elijaLabel;
    private AutoResizeTextView _destinatarioLabel;
    private Spinner _tipoIdSpinner;
    private AppFideliza _delegate = AppFideliza.getInstance();
    /**
     * _destinatario is only the name shown on screen, while _tarjetaDestino is the card number
     * sent as "destino". Both can be set before the view exists or are filled by the lookup.
     */
    private String _destinatario, _tarjetaDestino;
    /**
     * _tipoBusqueda holds 0 to 3, mirrors the spinner choice and is sent as the tipobusqueda query
     * parameter.
     */
    private int _estado, _tipoBusqueda;

    /**
     * Values of _estado. The value held when onCreateView runs decides which widgets are built and
     * shown.
     */
    public static final int COMPROBAR_ENVIO = 0, CONFIRMAR_ENVIO = 1;

    public void setListener(IFragmentListener fragmentListener){
        _listener = fragmentListener;
    }

    public EditTextGravityLight getNumTarjetaField(){
        return _numTarjetaField;
    }

    public EditTextGravityLight getCantidadField(){
        return _cantidadField;
    }

    public void setDestinatario(String destinatario){
        _destinatario = destinatario;
    }

    public void setTarjetaDestino(String tarjetaDestino){
        _tarjetaDestino = tarjetaDestino;
    }

    public int getEstado(){
        return _estado;
    }

    /**
     * Only stores the value and touches no view, so calling it after onCreateView changes what the
     * button does but not the layout.
     */
    public void setEstado(int estado){
        _estado = estado;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View mainView = inflater.inflate(R.layout.fragment_traspaso, container, false);
        // Spinner entries come from the TipoIdTraspaso array, and their positions map to search
        // types in the listener below.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, Arrays.asList(getResources().getStringArray(R.array.TipoIdTraspaso)));

        TitleBar titleBar = (TitleBar)mainView.findViewById(R.id.fragment_traspaso_titlebar);
        titleBar.setListener(new IOnTitleBarListener() {

            @Override
            public void onBack() {
                // With no listener set, the back action does nothing.
                if(_listener != null)
                    _listener.closeFragment(TraspasoFragment.this, false);
            }

            @Override
            public void onMenu() {

            }
        });

        _numTarjetaField = (EditTextGravityLight)mainView.findViewById(R.id.fragment_traspaso_tarjeta_field);
        _cantidadField =  (EditTextGravityLight)mainView.findViewById(R.id.fragment_traspaso_cantidad_field);
        _elijaLabel = (TextViewGravityLight)mainView.findViewById(R.id.fragment_traspaso_elija_label);
        _destinatarioLabel = (AutoResizeTextView)mainView.findViewById(R.id.fragment_traspaso_destinatario_label);
        TextViewGravityLight recompensaLabel = (TextViewGravityLight) mainView.findViewById(R.id.fragment_traspaso_recompensa_label);
        RelativeLayout bottomBar = (RelativeLayout)mainView.findViewById(R.id.fragment_traspaso_bottom_bar);
        _tipoIdSpinner = (Spinner)mainView.findViewById(R.id.fragment_traspaso_identificadorspinner);
        // The spinner gets its adapter only in the check state; in the confirm state it stays
        // empty and hidden.
        if(_estado == COMPROBAR_ENVIO){
            _destinatarioLabel.setVisibility(View.GONE);
            _tipoIdSpinner.setAdapter(spinnerAdapter);
            _tipoIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Clears the field on every change of type, so a value typed for one type is
                    // never sent with another type's tipobusqueda.
                    _numTarjetaField.setText("");
                    switch(position){
                        case 0:
                            _numTarjetaField.setInputType(InputType.TYPE_CLASS_PHONE);
                            _numTarjetaField.setHint("0000000000000000");
                            _tipoBusqueda = 0;
                            break;
                        case 1:
                            _numTarjetaField.setInputType(InputType.TYPE_CLASS_PHONE);
                            _numTarjetaField.setHint("+34666555444");
                            _tipoBusqueda = 1;
                            break;
                        case 2:
                            _numTarjetaField.setInputType(InputType.TYPE_CLASS_TEXT);
                            _numTarjetaField.setHint("12345678A");
                            _tipoBusqueda = 2;
                            break;
                        // Any position past 2 is treated as an email search. For example, position
                        // 3 gives tipobusqueda=3.
                        default:
                            _numTarjetaField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            _numTarjetaField.setHint("ejemplo@ejemplo.com");
                            _tipoBusqueda = 3;
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        } else {
            _tipoIdSpinner.setVisibility(View.GONE);
            _numTarjetaField.setVisibility(View.GONE);
            // Confirm state built directly, for when the caller already set the recipient. The
            // destinatario label stays visible here.
            _elijaLabel.setText("Enviar a: ");
            _destinatarioLabel.setText((_destinatario != null) ? _destinatario : "");
        }

        ImageButton confirmarButton = (ImageButton)mainView.findViewById(R.id.fragment_traspaso_confirmar_button);
        confirmarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch(_estado){
                    case COMPROBAR_ENVIO:
                        // Only emptiness is checked; the identifier's format is left to the
                        // server.
                        if(_numTarjetaField.getText().toString().isEmpty()){
                            Toast.makeText(getActivity(), "Es necesario especificar un identificador.", Toast.LENGTH_LONG).show();
                        } else {
                            // The loading view shown here is removed by responseReceived,
                            // requestFinishedWithError or the catch below.
                            _delegate.showLoadingView(getActivity());
                            try {
                                WSLauncher launcher = new WSLauncher(getActivity(), TraspasoFragment.this);
                                // Token and value are URL-encoded as UTF-8, so "+34666555444" is
                                // sent as "%2B34666555444" and its plus is not read as a space.
                                // tipobusqueda goes out as a plain integer.
                                launcher.sendGet("/fitarjetas/gettarjeta", String.format("token=%s&valor=%s&tipobusqueda=%d", URLEncoder.encode(_delegate.getIdentidad().getToken(), "UTF-8"), URLEncoder.encode(_numTarjetaField.getText().toString(), "UTF-8"), _tipoBusqueda), null);
                            } catch (Exception e) {
                                // If the request cannot be built or launched, only the loading
                                // view is removed and no message is shown.
                                _delegate.removeLoadingView();
                            }
                        }

                        break;
                    case CONFIRMAR_ENVIO:
                        // Reaching confirm without a destination card number, for example an empty
                        // "Numero" in the lookup reply, ends in the error toast below.
                        if(_tarjetaDestino != null && !_tarjetaDestino.isEmpty()){
                            // Blocks sending points to the user's own card by comparing card
                            // numbers.
                            if(_tarjetaDestino.equals(_delegate.getIdentidad().getTarjeta().getNumeroTarjeta())){
                                Toast.makeText(getActivity(), "No puedes enviarte puntos a ti mism@.", Toast.LENGTH_LONG).show();
                            } else if(_cantidadField.getText().toString().isEmpty()){
                                Toast.makeText(getActivity(), String.format("Por favor, especifique la cantidad de %s a enviar.", _delegate.getIdentidad().getTextoRecompensa()), Toast.LENGTH_LONG).show();
                            } else {
                                int cantidad;
                                try{
                                    // "0" and "-5" throw IllegalArgumentException below. "abc" and
                                    // values past int range such as "99999999999" throw
                                    // NumberFormatException. All of them land in the same catch.
                                    cantidad = Integer.parseInt(_cantidadField.getText().toString());
                                    if(cantidad <= 0)
                                        throw new IllegalArgumentException();
                                } catch(Exception e){
                                    Toast.makeText(getActivity(), String.format("La cantidad de %s a enviar debe ser un número entero positivo.", _delegate.getIdentidad().getTextoRecompensa()), Toast.LENGTH_LONG).show();
                                    // Leaves the switch, so nothing is sent after an invalid
                                    // amount.
                                    break;
                                }
                                // Checks the balance on the device only. An amount equal to the
                                // balance passes: 50 with 50 points is sent, 51 is refused.
                                if(cantidad > _delegate.getIdentidad().getPuntos()){
                                    Toast.makeText(getActivity(), String.format("No dispone de %s.", _delegate.getIdentidad().getTextoRecompensa()), Toast.LENGTH_LONG).show();
                                } else {
                                    // The transfer is sent only when the host is MenuActivity;
                                    // otherwise the click does nothing and the fragment stays
                                    // open.
                                    if(getActivity() instanceof MenuActivity){
                                        MenuActivity activity = (MenuActivity)getActivity();
                                        WSLauncher launcher = new WSLauncher(activity, new TraspasoWSHandler());
                                        try {
                                            JSONObject jsonObjectParams = new JSONObject();
                                            jsonObjectParams.put("token", _delegate.getIdentidad().getToken());
                                            jsonObjectParams.put("origen", _delegate.getIdentidad().getTarjeta().getNumeroTarjeta());
                                            jsonObjectParams.put("destino", _tarjetaDestino);
                                            jsonObjectParams.put("recompensa", cantidad);
                                            launcher.sendPost("/fitarjetas/traspasopuntos", null, jsonObjectParams, null);
                                            // Reports success as soon as the POST is queued,
                                            // before the server answers.
                                            Toast.makeText(activity, String.format("¡%s enviados! Esperando confirmación...", _delegate.getIdentidad().getTextoRecompensa()), Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Closes the fragment even when building the JSON failed
                                        // and nothing was sent.
                                        if(_listener != null)
                                            _listener.closeFragment(TraspasoFragment.this, false);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "Error al obtener el destinatario.", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });

        // Theming from the identity's colour and reward text applies in both states.
        titleBar.setColor(_delegate.getIdentidad().getColor());
        _numTarjetaField.setTextColor(_delegate.getIdentidad().getColor());
        _cantidadField.setTextColor(_delegate.getIdentidad().getColor());
        bottomBar.setBackgroundColor(_delegate.getIdentidad().getColor());
        _destinatarioLabel.setTextColor(_delegate.getIdentidad().getColor());
        titleBar.setTitle(String.format("Enviar %s", _delegate.getIdentidad().getTextoRecompensa()));
        recompensaLabel.setText(_delegate.getIdentidad().getTextoRecompensa());

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppFideliza.getInstance().trackScreenView("Traspaso Fragment");
    }

    @Override
    public void tarjetaSeleccionada(String nombre, String numeroTarjeta) {
        _estado = CONFIRMAR_ENVIO;
        _tipoIdSpinner.setVisibility(View.GONE);
        _numTarjetaField.setVisibility(View.GONE);
        _destinatarioLabel.setVisibility(View.VISIBLE);
        _elijaLabel.setText("Enviar a: ");
        _destinatario = nombre;
        _destinatarioLabel.setText((_destinatario != null) ? _destinatario : "");
        _tarjetaDestino = numeroTarjeta;
    }

    @Override
    public void responseReceived(JSONObject responseObject, String serviceURL, Object params) {
        // Success flag and message are read through the ServiceResponse wrapper.
        ServiceResponse serviceResponse = new ServiceResponse(responseObject);
        try {
            if(serviceResponse.getSuccess()){
                // Successful replies from other URLs are ignored, and the loading view is removed
                // only inside this branch.
                if(serviceURL.equals("/fitarjetas/gettarjeta")){
                    _delegate.removeLoadingView();
                    // getJSONArray throws if "response" is missing or not an array. The catch
                    // below then ends the method with the screen unchanged, but the loading view
                    // is already gone.
                    JSONArray arrayTarjetas = responseObject.getJSONArray("response");

                    if(arrayTarjetas != null && arrayTarjetas.length() > 0){
                        if(arrayTarjetas.length() == 1){
                            JSONObject jsonObject = arrayTarjetas.getJSONObject(0);
                            // optString falls back to "", so a missing name shows a blank label. A
                            // missing number leads to the destination error when the user
                            // confirms.
                            String nombre = jsonObject.optString("Nombre", "");
                            String numeroTarjeta = jsonObject.optString("Numero", "");
                            _estado = CONFIRMAR_ENVIO;
                            _tipoIdSpinner.setVisibility(View.GONE);
                            _numTarjetaField.setVisibility(View.GONE);
                            _destinatarioLabel.setVisibility(View.VISIBLE);
                            _elijaLabel.setText("Enviar a: ");
                            _destinatario = nombre;
                            _destinatarioLabel.setText((_destinatario != null) ? _destinatario : "");
                            _tarjetaDestino = numeroTarjeta;
                        } else if(arrayTarjetas.length() > 1){
                            if(getActivity() instanceof MenuActivity){
                                MenuActivity activity = (MenuActivity) getActivity();
                                FragmentTarjetasTraspaso fragment = new FragmentTarjetasTraspaso();
                                fragment.setListener(activity);
                                fragment.setTarjetaListener(this);
                                fragment.setTarjetasArray(arrayTarjetas);
                                // The picker is added over android.R.id.content, covering the
                                // whole activity content.
                                activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
                            }
                        }
                    } else {
                        // Reached on success with an empty array; the loading view was already
                        // removed above.
                        Toast.makeText(getActivity(), "Error al validar la información.", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // On a failed reply the server's own message is shown and the state is left as it
                // was, so the user can edit and retry.
                _delegate.removeLoadingView();
                Toast.makeText(getActivity(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e){

        }
    }

    @Override
    public void requestFinishedWithError(String serviceURL, String error, Object params) {
        // On a connection error the state stays unchanged, so pressing confirm again repeats the
        // same request.
        _delegate.removeLoadingView();
        Toast.makeText(getActivity(), "No se ha podido conectar con el servidor. Por favor, inténtelo de nuevo.", Toast.LENGTH_LONG).show();
    }
}
