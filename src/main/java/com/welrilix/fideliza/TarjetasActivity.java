/*
 * Lists the stored cards grouped by platform and lets the user open one by validating it against
 * the web service. A tap stores the card in _selTarjeta and sends a GET to "/fitarjetas/validar".
 * The reply, handled in responseReceived, updates the card and platform rows, sets the delegate's
 * identity, saves the request state under "ACTIVE" and starts MenuActivity. A long press offers
 * deleting the card, which posts a push-unregister request and rebuilds the list, or viewing it in
 * a fragment. loadPlataformas must run before updateNotifications, because it creates the _lista
 * that the latter walks.
 */
package com.welrilix.fideliza;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrilix.customViews.BlurView;
import com.welrilix.customViews.MyScrollView;
import com.welrilix.customViews.PlataformaView;
import com.welrilix.customViews.TarjetaView;
import com.welrilix.customViews.TextViewGravityLight;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.Identidad;
import com.welrilix.entidades.Plataforma;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.fragments.DetalleTarjetaFragment;
import com.welrilix.listeners.IOnClickTarjetaListener;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.listeners.OnScrollViewListener;
import com.welrilix.services.ServiceResponse;
import com.welrilix.services.WSLauncher;
import com.welrilix.services.WSLauncherState;
import com.welrilix.services.WSListener;
import com.welrilix.services.actions.ActionObtenerLogoResponse;
import com.welrilix.services.actions.ActionValidarTarjetaResponse;
import com.welrilix.services.actions.ActionValidarTarjetaState;
import com.welrilix.utiles.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TarjetasActivity extends AppActivity implements WSListener, IOnClickTarjetaListener {
	
	private Context _context;
	private DataBaseHelper _dbContext;
	private MyScrollView mScrollView;  
	private BlurView mBlurBar;
	private LinearLayout _lista;
	/**
	 * Card last tapped; responseReceived writes the validation result into it and names the saved
	 * logo file after its id, so it must be set before any reply arrives.
	 */
	private Tarjeta _selTarjeta;
	NotificationManager _notificationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_tarjetas);
	        
	    _context = this;
	    _dbContext = new DataBaseHelper(this.getApplicationContext());
	    _notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    TitleBar titleBar = (TitleBar)this.findViewById(R.id.agregar_tarjeta_titlebar);
	    titleBar.setListener(new IOnTitleBarListener() {
			
			@Override
			public void onMenu() {
			}
			
			@Override
			public void onBack() {
			}
		});
	    
	    ImageButton btnAgregar = (ImageButton)this.findViewById(R.id.tarjetas_agregar);
	    btnAgregar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes a boolean "HAYTARJETAS" extra set to true to the add-card screen.
				Intent intent = new Intent(_context, AgregarTarjetaActivity.class);
				intent.putExtra("HAYTARJETAS", true);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
    	this.getDelegate().trackScreenView("Tarjetas");
    	this.getDelegate().setCurrentActivity(this);
    	
		TextViewGravityLight username = (TextViewGravityLight)this.findViewById(R.id.tarjetas_username_label);
		username.setVisibility(View.GONE);
    	
    	// getMeasuredHeight, used in loadPlataformas, reads zero until the view has been measured,
    	// so the short delay gives a layout pass the chance to run before the list is built.
    	Handler h = new Handler();
    	h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadPlataformas();
			}
		}, 20);
    	
    	// Clears every saved preference, including the "ACTIVE" entry that a successful validation
    	// writes, each time the screen comes back.
    	SharedPreferences prefs = getSharedPreferences("USER_PREFS", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear().commit();
	}

	@Override
	public void responseReceived(JSONObject data, String url, Object tag) {
		ServiceResponse response = new ServiceResponse(data);
		final WSLauncherState state = (WSLauncherState)tag;
		try
		{
			// On a failed reply, logo and unregister requests end quietly. Any other action throws
			// so that the catch block below handles it by action.
			if(!response.getSuccess()){
				if(state.getAction() == "/fiplataformas/logo")
					return;
				else if(state.getAction() == "/pushdevices/anular")
					return;
				else
					throw new Exception("La tarjta seleccionada no es válida.");
			}
			
			switch (state.getAction()) {
			case "/fitarjetas/validar":
				ActionValidarTarjetaResponse resp = new ActionValidarTarjetaResponse(_context, data);
				ActionValidarTarjetaState st = (ActionValidarTarjetaState)state.getData();
				
				Tarjeta tarjetasDao = new Tarjeta(_dbContext);
				
				// The credentials come from the request state rather than the reply, so the row
				// keeps exactly what was sent, plus the reference code the server returned.
				_selTarjeta.setUsuario(st.getUsuario());
				_selTarjeta.setPassword(st.getPwd());
				_selTarjeta.setCodigoReferencia(resp.getCodigoReferencia());
				tarjetasDao.Update(_selTarjeta);
				
				Plataforma plat = resp.getPlataforma();
				Plataforma plataformasDao = new Plataforma(_dbContext);
				// Copies the server's platform fields onto the card's own Plataforma object, so
				// the stored row and the card in memory stay in step.
				Plataforma updateP = _selTarjeta.getPlataforma();
				updateP.setNombre(plat.getNombre());
				updateP.setColor(plat.getColor());
				updateP.setFidelizar(plat.getFidelizar());
				updateP.setPlazoFidelizar(plat.getPlazoFidelizar());
				updateP.setInvitar(plat.getInvitar());
				updateP.setTraspasoPuntos(plat.getTraspasoPuntos());
				updateP.setRecompensaAnfitrion(plat.getRecompensaAnfitrion());
				updateP.setRecompensaInvitado(plat.getRecompensaInvitado());
				updateP.setUrlAltaClientes(plat.getUrlAltaClientes());
				plataformasDao.Update(updateP);
				
				getDelegate().setIdentidad(new Identidad(this.getApplicationContext(), resp.getToken(), resp.getNombre(), _selTarjeta, resp.getTextoRecompensa(), resp.getPuntos(), resp.getAsociados()));

				// Persists the validation state as text under "ACTIVE"; onResume of this screen
				// clears it again.
				SharedPreferences prefs = this.getSharedPreferences("USER_PREFS", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ACTIVE", st.toString());
				editor.commit();
				this.getDelegate().removeLoadingView();
				Intent intent = new Intent(_context, MenuActivity.class);
		    	startActivity(intent);		
				
				break;
			case "/fiplataformas/logo":
				ActionObtenerLogoResponse logoResp = new ActionObtenerLogoResponse(_context, data);
				// Saves the logo as "<card id>.png" in app-private storage. PNG is lossless, so
				// the quality value 100 has no effect.
				File f = new File(_context.getFilesDir(), String.format("%s.png", _selTarjeta.getId()));
				try (FileOutputStream out = new FileOutputStream(f)) {
					logoResp.getLogo().compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			    break;
			default:
				break;
			}
			
		}
		catch(Exception ex){
			// Reached both by the thrown failure above and by any exception while a successful
			// reply is processed.
			switch (state.getAction()) {
			case "/pushdevices/anular":

				break;
			case "/fitarjetas/validar":
				// Code 1002 allows one more attempt. The state from onClick carries true as its
				// last argument, and the resend state is built with false.
				if(response.getCode() == 1002){
					ActionValidarTarjetaResponse resp = new ActionValidarTarjetaResponse(_context, data);
					ActionValidarTarjetaState st = (ActionValidarTarjetaState)state.getData();
					if(!st.getReintentar()){
						this.getDelegate().removeLoadingView();
						return;
					}
					// If the reply holds no data to build a new request from, the loading view is
					// removed and nothing is resent.
					ActionValidarTarjetaState s = resp.createStateFromData(false);
					if(s == null){
						this.getDelegate().removeLoadingView();
						return;
					}
					
					WSLauncher w = new WSLauncher(_context, this);
					w.sendGet("/fitarjetas/validar", s.getParamsString(), s);                    					
				}
				else{
					new AlertDialog.Builder(_context)
			        .setTitle(R.string.app_name)
			        .setMessage("La tarjeta seleccionada no es válida.")
			        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			   
					    public void onClick(DialogInterface dialog, int which) {
					    }
				    })
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .show();
				    this.getDelegate().removeLoadingView();
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public void requestFinishedWithError(String error, String url, Object tag) {
		// The loading view is removed for every failed request. Only requests other than
		// unregister and logo show the connection error dialog.
		this.getDelegate().removeLoadingView();
		switch (url) {
		case "/pushdevices/anular":
			break;
		case "/fiplataformas/logo":
			break;
		default:
			new AlertDialog.Builder(_context)
	        .setTitle(R.string.app_name)
	        .setMessage("No se ha podido comunicar con el servidor. Por favor, inténtelo de nuevo.")
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	   
			    public void onClick(DialogInterface dialog, int which) {
			    }
		    })
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .show();
			break;
		}
	}
	
	@Override
	public void onClick(Tarjeta tarjeta, TarjetaView view) {
		
		// The loading view stays up until responseReceived or requestFinishedWithError removes it.
		this.getDelegate().showLoadingView(_context);
		_selTarjeta = tarjeta;
		try{
			// The final true argument marks this first request. The resend in responseReceived
			// builds its state with false.
			ActionValidarTarjetaState state = new ActionValidarTarjetaState(tarjeta.getPlataforma().getSuscripcion(), tarjeta.getNumeroTarjeta(), tarjeta.getUsuario(), tarjeta.getPassword(), true);
			WSLauncher w = new WSLauncher(_context, this);
			w.sendGet("/fitarjetas/validar", state.getParamsString(), state);
		}
		catch(Exception ex){
			
		}
		
	}

	@Override
	public void onLongClick(final Tarjeta tarjeta) {
		// In this dialog, "Eliminar" does not delete at once; it opens a second confirmation in
		// deleteTarjeta.
		AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
		dialog.setTitle("OPCIONES")
			  .setNegativeButton("Eliminar", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteTarjeta(tarjeta, _context);
					dialog.cancel();
				}
			  })
			  .setPositiveButton("Ver", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Builds a display-only identity with an empty token, empty texts and zero
					// points, unlike the full identity built after validation.
					Identidad ident = new Identidad(_context, "", "", tarjeta, "", 0.0);
					DetalleTarjetaFragment detailFragment = new DetalleTarjetaFragment();
					// Registers this activity as the fragment's listener, so closing the fragment
					// reaches closeFragment below and can reload the list.
					detailFragment.setListener(TarjetasActivity.this);
					detailFragment.setIdentidad(ident);				
					openFragment(detailFragment);
					dialog.cancel();
				}
			});
		dialog.create().show();
	}
	
	private void loadPlataformas(){
		_lista = (LinearLayout)this.findViewById(R.id.tarjetas_lista);
		// Rebuilds the list from scratch, so repeated calls from onResume, deletion and
		// closeFragment never leave duplicate views.
		_lista.removeAllViews();
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.labels_layout);
		ImageView imgSpacer = new ImageView(_context);
		// The top spacer matches the measured height of the labels layout, so the first platform
		// starts below those labels.
		imgSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layout.getMeasuredHeight()));
		imgSpacer.setBackgroundColor(Color.WHITE);
		_lista.addView(imgSpacer);
		
		Tarjeta tarjetasDao = new Tarjeta(_dbContext);
		Map<Integer, List<Tarjeta>> mapa = tarjetasDao.groupbyPlataforma(tarjetasDao.Get());
		for(Map.Entry<Integer, List<Tarjeta>> et : mapa.entrySet()){
			// Each group's platform is read from its first card, so this relies on every group
			// holding at least one card.
			Plataforma p = et.getValue().get(0).getPlataforma();
			PlataformaView vista = new PlataformaView(_context);
			vista.setPlataforma(p);
			vista.setListener(this);
			vista.setTarjetas(et.getValue(), null);
			_lista.addView(vista);
		}
		
		ImageView imgSpacer2 = new ImageView(_context);
		// A 1000-pixel transparent tail lets the last platforms scroll up past the bottom of the
		// screen.
		imgSpacer2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1000));
		imgSpacer2.setBackgroundColor(Color.TRANSPARENT);
		_lista.addView(imgSpacer2);
		
		mScrollView = (MyScrollView)this.findViewById(R.id.tarjetas_scrollview);
		mScrollView.setListener(new OnScrollViewListener() {			
			@Override
			public void onScrollChanged(MyScrollView v, int x, int y, int oldx, int oldy) {
				// Redraws the blur bar on every scroll so it reflects the content now behind it.
				// mBlurBar is assigned just below, before any scroll can fire.
				mBlurBar.invalidate();
			}
		});
		mBlurBar = (BlurView)this.findViewById(R.id.tarjetas_blur_bar);
		View blurredView = this.findViewById(R.id.tarjetas_blurred_view);
		mBlurBar.setBlurredView(blurredView);
		
		updateNotifications();
	}
	
	private void deleteTarjeta(final Tarjeta tarjeta, final Context context){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // One listener serves both buttons of the dialog and tells them apart by the
		        // "which" value.
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:		        	
		        	Tarjeta tarjetasDao = new Tarjeta(_dbContext);
		        	tarjetasDao.Delete(tarjeta);
					Identidad identidad = getDelegate().getIdentidad();
					// If the deleted card is the one behind the active identity, that identity is
					// dropped so nothing keeps pointing at the removed row.
					if(identidad != null && identidad.getTarjeta().getTarjetaId() == tarjeta.getTarjetaId())
						getDelegate().setIdentidad(null);
		        	// The push unregister request carries "subscription|user|password" Base64-encoded as its token
		        	String authPush = String.format("%s|%s|%s", tarjeta.getPlataforma().getSuscripcion(), tarjeta.getUsuario(), tarjeta.getPassword());
					WSLauncher ws = new WSLauncher(_context, TarjetasActivity.this);
					JSONObject requestPush = new JSONObject();
					JSONObject data = new JSONObject();
					try
					{
						// If building the JSON fails, the exception is only printed, and the
						// request is still posted with whatever fields were filled.
						requestPush.put("token", Base64.encodeToString(authPush.getBytes("UTF-8"), Base64.DEFAULT));						
						data.put("device", getDelegate().getSavedDeviceToken());
						data.put("plataforma", "Android");
						data.put("aplicacion", context.getResources().getString(R.string.NombreApp));
						data.put("tarjeta", tarjeta.getNumeroTarjeta());
						requestPush.put("data", data);
					}
					catch(JSONException ex){
						ex.printStackTrace();
					}
					catch(UnsupportedEncodingException ex){
						ex.printStackTrace();
					}	
					// The URL "/pushdevices/anular" is one that requestFinishedWithError ignores,
					// so a failed unregister shows no dialog.
					ws.sendPost("/pushdevices/anular", null, requestPush, null);
		        	// Rebuilds the list right away, without waiting for the unregister reply.
		        	loadPlataformas();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            dialog.cancel();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle("¡ATENCIÓN!")
			   .setMessage("Está a punto de eliminar la tarjeta permanentemente. ¿Está seguro?")
			   .setNegativeButton("Cancelar", dialogClickListener)
			   .setPositiveButton("Eliminar", dialogClickListener);
		builder.create().show();
	}
	
	public void updateNotifications(){
		// Only PlataformaView children are checked; the spacer ImageViews added by loadPlataformas
		// are skipped.
		for(int i = 0; i < _lista.getChildCount(); i++){
			if(_lista.getChildAt(i) instanceof PlataformaView){
				ArrayList<TarjetaView> vistas = ((PlataformaView)_lista.getChildAt(i)).getTarjetaViews();
				if(vistas ==null)continue;
				if(vistas.size() > 0){
					for(TarjetaView t : vistas){
						t.checkNotifications();
					}
				}
			}
		}
	}
	
	@Override
	public void closeFragment(Fragment fragment, boolean reload) {
		super.closeFragment(fragment, reload);
		// Rebuilds the list only when the fragment asks for a reload.
		if(reload)
			loadPlataformas();
	}
	
}
