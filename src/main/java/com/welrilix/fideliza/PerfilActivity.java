/*
 * Shows the signed-in user's profile in a tabbed pager and lets the user edit and save it.
 * onCreate builds the title bar, footer, tabs and drawer, trims the shared drawer options
 * according to the platform flags, then sends a GET to /ficlientes/perfil with the URL-encoded
 * identity token and shows a loading view. responseReceived fills the account and contact
 * fragments from the reply. The save button posts both fragments' values to
 * /ficlientes/updateperfil, and a successful reply shows a dialog that closes the activity. The
 * loading view is removed in the finally block of responseReceived or in requestFinishedWithError.
 */
package com.welrilix.fideliza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welrilix.adapters.PerfilTabsPagerAdapter;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.MenuOpcion;
import com.welrilix.entidades.Perfil;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.services.WSLauncher;
import com.welrilix.services.WSListener;
import com.welrilix.utiles.SlidingTabLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every WSLauncher here is created with this activity as listener, so replies come back to
 * responseReceived or requestFinishedWithError.
 */
public class PerfilActivity extends AppActivity implements
		WSListener {
	
	private PerfilTabsPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private SlidingTabLayout mTabs;
	private Context _context;
	private int[] ImageIds = new int[]{ R.drawable.btn_perfil_perfil, R.drawable.btn_contactos, R.drawable.btn_perfil_opciones };
	private final int NUM_OF_TABS = 2;
	private LinearLayout _pie;
	private ImageButton _btn;
	/**
	 * Stays null until a successful /ficlientes/perfil reply has been parsed.
	 */
	private Perfil _perfil;
	
	private TitleBar _titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfil);
		
		_context = this;
		_titleBar = (TitleBar) findViewById(R.id.perfil_title);
			_titleBar.setListener(new IOnTitleBarListener() {
			
			@Override
			public void onBack() {
				finish();
			}

			@Override
			public void onMenu() {
				getDrawerLayout().openDrawer(Gravity.RIGHT);
			}
		});
		_pie = (LinearLayout)findViewById(R.id.perfil_pie);
		// The footer takes the identity's color once, at creation; onResume recolors only the
		// title bar and the tab indicator.
		_pie.setBackgroundColor(getDelegate().getIdentidad().getColor());
		_btn = (ImageButton)findViewById(R.id.perfil_btnguardar);
		_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save Changes
				saveChanges();
			}
		});
		// The fragments are reached only through this adapter, both when filling them from the
		// server reply and when reading their values on save.
		mPagerAdapter =	new PerfilTabsPagerAdapter(getSupportFragmentManager(), ImageIds, NUM_OF_TABS, _context);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
		
		mTabs = (SlidingTabLayout)findViewById(R.id.tabs);
		mTabs.setDistributeEvenly(true);
		mTabs.setCustomTabView(R.layout.custom_tool_tab, 0);
		mTabs.setViewPager(mViewPager);
		
		//COMPROBACION DE BOTONES DE RECOMENDAR AMIGO Y TRASPASO DE PUNTOS EN FUNCION DE SI APARECEN
		//EN LA BANDERA DE LA PLATAFORMA
		//INVITACION RECOMENDAR A UN AMIGO
		if(getDelegate().getIdentidad().getTarjeta().getPlataforma().getInvitar() == 1){
			// Runs only when the platform flag equals 1. contains and indexOf compare with
			// MenuOpcion equality, so this freshly built option finds the stored entry and removes
			// it from the shared delegate list.
			MenuOpcion opcionRecomendarAmigo = new MenuOpcion(R.drawable.btn_share, "Invitar", MenuOpcion.Tags.INVITARAMIGO);
			if(getDelegate().getOptions(this).contains(opcionRecomendarAmigo)){
		    	int index = getDelegate().getOptions(this).indexOf(opcionRecomendarAmigo);
		    	getDelegate().getOptions(this).remove(index);
			}	
		}
		//TRASPASO DE PUNTOS A OTRAS TARJETAS
		if(getDelegate().getIdentidad().getTarjeta().getPlataforma().getTraspasoPuntos() == 1){
			//CREA BOTON
			MenuOpcion opcionEnviarPuntos = new MenuOpcion(R.drawable.btn_traspaso, String.format("Enviar %s",getDelegate().getIdentidad().getTextoRecompensa()), MenuOpcion.Tags.TRASPASOPUNTOS);
			// Same rule as the invite option, keyed on the points-transfer flag; the label is
			// built from the identity's reward text.
			if(getDelegate().getOptions(this).contains(opcionEnviarPuntos)){
		    	int index = getDelegate().getOptions(this).indexOf(opcionEnviarPuntos);
		    	getDelegate().getOptions(this).remove(index);
			}
		}
		
		// Drawer
		setDrawerLayout((DrawerLayout) findViewById(R.id.menu_drawer_layout));
		setDrawerList((ListView) findViewById(R.id.menu_right_drawer));
		
		String paramStr = null;
		
		// If encoding the token throws, neither the request nor the loading view happens, so the
		// screen stays empty with no spinner.
		try {
			paramStr = String.format("token=%s", URLEncoder.encode(getDelegate().getIdentidad().getToken(), "UTF-8"));
			
			WSLauncher wsLauncher = new WSLauncher(_context, this);
			wsLauncher.sendGet("/ficlientes/perfil", paramStr, null);
			// This spinner stays until the finally block of responseReceived or
			// requestFinishedWithError removes it.
			getDelegate().showLoadingView(_context);

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDelegate().trackScreenView("Perfil");
		
		getDelegate().setCurrentActivity(this);
		
		// Recoloring on every resume picks up the current identity color when the user comes back
		// to this screen.
		_titleBar.setColor(getDelegate().getIdentidad().getColor());

		mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				// The same color is returned for every tab position.
				return getDelegate().getIdentidad().getColor();
			}
		});
	}

	@Override
	public void responseReceived(JSONObject response, final String uri, Object context) {
		try {
			// A switch on a String compares with equals; any other URI matches no case, and only
			// the finally block runs.
			switch(uri){
			case "/ficlientes/perfil":
				//Respuesta incorrecta del servidor, mostrar un error
				if(!response.getBoolean("success")) 
					throw new Exception(response.getString("message"));
				
				// The account fragment receives the whole profile, while the contact fragment
				// receives only its contact part.
				_perfil = new Perfil(response.getJSONObject("response"));
				mPagerAdapter.getPerfilCuentaFragment().setPerfil(_perfil);
				mPagerAdapter.getPerfilContactoFragment().setPerfil(_perfil.getContacto());
				break;
			case "/ficlientes/updateperfil":
				//Respuesta incorrecta del servidor, mostrar un error
				if(!response.getBoolean("success")) 
					throw new Exception(response.getString("message"));
				
				// Pressing OK closes the profile screen after the update.
				new AlertDialog.Builder(_context)
		        .setTitle("¡ÉXITO!")
		        .setMessage("Datos actualizados correctamente.")
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	finish();
		            }
		         })
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .show();
				break;
			}
		} catch(JSONException e) {
			// Listed before the general catch because JSONException is a subclass of Exception.
			// This dialog leaves the activity open.
			new AlertDialog.Builder(_context)
			.setTitle(R.string.app_name)
			.setMessage("Ha habido un problema con la respuesta del servidor. Por favor, inténtelo de nuevo.")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
			
			e.printStackTrace();
			
		} catch(Exception e){   
			// Also reached when the server replies with success false: its message is shown, and
			// OK closes the activity.
			new AlertDialog.Builder(_context)
			.setTitle(R.string.app_name)
			.setMessage(e.getMessage())
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		 
		 	return;
		 
		} finally {
			// Runs on every path, including the early return, so the loading view is always
			// cleared after a reply.
			getDelegate().removeLoadingView();
		}
	}
	
	@Override
	public void requestFinishedWithError(String uri, String errorMsg, Object context) {
		// On a network failure the activity stays open, so the user can press save again.
		getDelegate().removeLoadingView();
		
		new AlertDialog.Builder(_context)
		.setTitle(R.string.app_name)
		.setMessage("No se ha podido conectar con el servidor. Por favor, inténtelo de nuevo.")
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	
	private void saveChanges(){
		// The body holds Token, Cuenta and Contacto, the last two taken from the fragments'
		// getValues; the reply is handled in the updateperfil case of responseReceived.
		JSONObject params = new JSONObject();
		try {
			params.put("Token", getDelegate().getIdentidad().getToken());
			params.put("Cuenta", mPagerAdapter.getPerfilCuentaFragment().getValues());
			params.put("Contacto", mPagerAdapter.getPerfilContactoFragment().getValues());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		WSLauncher wsLauncher = new WSLauncher(_context, this);
		// The query string is empty; all the data travels in the JSON body.
		wsLauncher.sendPost("/ficlientes/updateperfil", "", params, null);
		
		getDelegate().showLoadingView(_context);
	}
}
