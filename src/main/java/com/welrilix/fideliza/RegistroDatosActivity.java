/*
 * Collects the registration data for a new card holder of one platform, as a company,
 * self-employed worker or private person, across the pager's tab fragments. onCreate reads the
 * registration type, search type, value and platform from the Intent, builds the tabs and requests
 * the platform's sectors, profile options and legal terms from /ficlientes/sectoresperfilestodos.
 * That reply fills the fragments. saveChanges validates the fragments, assembles the account,
 * contact and options JSON and posts it to /ficlientes/newperfil. A successful reply stores the
 * platform and the new card in the local database, sets the identity, saves the activation state
 * in SharedPreferences and opens MenuActivity in a cleared task. _descripcionTarjeta carries the
 * card description from saveChanges to that reply.
 */
package com.welrilix.fideliza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welrilix.adapters.RegistroTabsPagerAdapter;
import com.welrilix.customViews.TitleBar;
import com.welrilix.entidades.Identidad;
import com.welrilix.entidades.Perfil;
import com.welrilix.entidades.Plataforma;
import com.welrilix.entidades.SectorItem;
import com.welrilix.entidades.Tarjeta;
import com.welrilix.entidades.eTipoRegistro;
import com.welrilix.fragments.RegistroOpcionesFragment;
import com.welrilix.listeners.IOnTitleBarListener;
import com.welrilix.services.WSLauncher;
import com.welrilix.services.WSListener;
import com.welrilix.services.actions.ActionValidarTarjetaResponse;
import com.welrilix.services.actions.ActionValidarTarjetaState;
import com.welrilix.utiles.DataBaseHelper;
import com.welrilix.utiles.Helpers;
import com.welrilix.utiles.SlidingTabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroDatosActivity extends AppActivity implements
												WSListener {
	
	private RegistroTabsPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private SlidingTabLayout mTabs;
	private Context _context;
	/**
	 * Chooses the title in onCreate and which fragments saveChanges validates and reads.
	 */
	private eTipoRegistro _tipoRegistro;
	private int _tipoBusqueda;
	private String _valor;
	private int _plataforma;
	private String _nombrePlataforma;
	/**
	 * Set by saveChanges to "Tarjeta " plus the contact's name, read when the newperfil reply
	 * stores the card, then reset to an empty string.
	 */
	private String _descripcionTarjeta;
	
	//WS Data
	private ArrayList<Perfil.PerfilOpcion> _opcionesCuenta;
	private ArrayList<Perfil.PerfilOpcion> _opcionesContacto;
	/**
	 * Catalog data from the sectoresperfilestodos reply; the same lists are handed to both the
	 * account and the contact fragment.
	 */
	private ArrayList<SectorItem> _sectores;
	private ArrayList<String> _paises;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_context = this;
		// A missing TIPO extra gives index 0, the first constant of eTipoRegistro; an index past
		// the last constant throws ArrayIndexOutOfBoundsException.
		_tipoRegistro = eTipoRegistro.values()[getIntent().getIntExtra("TIPO", 0)];
		_tipoBusqueda = getIntent().getIntExtra("TIPOBUSQUEDA", 0);
		_valor = getIntent().getStringExtra("VALOR");
		_plataforma = getIntent().getIntExtra("PLATAFORMA", 0);
		_nombrePlataforma = getIntent().getStringExtra("PLATAFORMANOMBRE");
		
		setContentView(R.layout.activity_registro_datos);
		
		TitleBar titleBar = (TitleBar)findViewById(R.id.registro_datos_titlebar);
		titleBar.setListener(new IOnTitleBarListener() {

			@Override
			public void onBack() {
				finish();
			}

			// The menu button has no action on this screen.
			@Override
			public void onMenu() {
			}
		});
		
		// Btn Registrar
		ImageButton imgBtnGuardarCambios = (ImageButton)findViewById(R.id.registro_datos_registrar);
		imgBtnGuardarCambios.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save Changes
				saveChanges();
			}
		});
		
		// The switch has no default, so any other value keeps the layout's title.
		switch(_tipoRegistro){
		case Empresa:
			titleBar.setTitle("Registrar Empresa");
			break;
		case Autonomo:
			titleBar.setTitle("Registrar Autónomo");
			break;
		case Particular:
			titleBar.setTitle("Registrar Particular");
			break;
		}
		
		mPagerAdapter =	new RegistroTabsPagerAdapter(getSupportFragmentManager(), _tipoRegistro, _tipoBusqueda, _valor, _context);
		mViewPager = (ViewPager) findViewById(R.id.registro_datos_pager);
		mViewPager.setAdapter(mPagerAdapter);
		// Keeps up to two pages on each side of the current one alive, so fragments the user
		// swiped away from keep their views and input when saveChanges reads them.
		mViewPager.setOffscreenPageLimit(2);
		
		mTabs = (SlidingTabLayout)findViewById(R.id.registro_datos_tabs);
		mTabs.setDistributeEvenly(true);
		mTabs.setCustomTabView(R.layout.custom_tool_tab, 0);
		mTabs.setViewPager(mViewPager);
		
		// For platform 7 this gives "plataforma=7".
		String urlParams = String.format("plataforma=%d", _plataforma);
		WSLauncher wsLauncher = new WSLauncher(_context, this);
		wsLauncher.sendGet("/ficlientes/sectoresperfilestodos", urlParams, null);
		
		// Removed by the finally block of responseReceived or by requestFinishedWithError.
		getDelegate().showLoadingView(_context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDelegate().trackScreenView("Registro");
		
		getDelegate().setCurrentActivity(this);
	}

	@Override
	public void responseReceived(JSONObject response, final String uri, Object context) {
		// The success check runs before the switch, so a false success on either URI throws with
		// the server's message and reaches the general catch.
		try {
			//Respuesta incorrecta del servidor, mostrar un error
			if(!response.getBoolean("success")) 
				throw new Exception(response.getString("message"));
			
			switch(uri){
			case "/ficlientes/newperfil":
				
				//Obtenemos los datos de la respuesta
				ActionValidarTarjetaResponse actionValidarTarjetaResponse = new ActionValidarTarjetaResponse(_context, response);
				//Creamos un estado de Activada
				ActionValidarTarjetaState actionValidarTarjetaState = actionValidarTarjetaResponse.createStateFromData(false);
				
				//Creamos el objeto plataforma y lo guardamos en la DB.
				Plataforma plataformasDao = new Plataforma(new DataBaseHelper(getApplicationContext()));
				// The platform's fields come from the reply, except the subscription, which is
				// taken from the newly built activation state.
				Plataforma newPlataforma = new Plataforma(actionValidarTarjetaResponse.getPlataforma().getId(), 
						actionValidarTarjetaResponse.getPlataforma().getNombre(), 
						actionValidarTarjetaState.getSuscripcion(), 
						actionValidarTarjetaResponse.getPlataforma().getLogo(), 
						actionValidarTarjetaResponse.getPlataforma().getColor(), 
						actionValidarTarjetaResponse.getPlataforma().getFidelizar(), 
						actionValidarTarjetaResponse.getPlataforma().getPlazoFidelizar(), 
						actionValidarTarjetaResponse.getPlataforma().getInvitar(), 
						actionValidarTarjetaResponse.getPlataforma().getTraspasoPuntos(), 
						actionValidarTarjetaResponse.getPlataforma().getRecompensaAnfitrion(), 
						actionValidarTarjetaResponse.getPlataforma().getRecompensaInvitado(), 
						actionValidarTarjetaResponse.getPlataforma().getUrlAltaClientes());
				// For platform id 7 the filter is "PLATAFORMAID = 7"; with no row the platform is
				// inserted, otherwise the existing row is overwritten.
				ArrayList<Plataforma> plataformas = plataformasDao.Get(String.format("PLATAFORMAID = %d", newPlataforma.getId()));
				if(plataformas.size() < 1) {
					plataformasDao.Insert(newPlataforma);
				} else {
					plataformasDao.Update(newPlataforma);
				}
				
				//Creamos un objeto tarjeta y lo guardamos en lla DB
				Tarjeta tarjetasDao = new Tarjeta(new DataBaseHelper(getApplicationContext()));
				// The card combines the web-service card id, the description saved by saveChanges,
				// and the password and card values from the activation state.
				Tarjeta tarjeta = new Tarjeta(0, 
						actionValidarTarjetaResponse.getIdTarjeta(), //ID DE LA TARJETA GENERADA POR EL WEBSERVICE
						_descripcionTarjeta, 
						actionValidarTarjetaResponse.getUsuario(), 
						actionValidarTarjetaState.getPwd(), 
						actionValidarTarjetaState.getTarjeta(), 
						actionValidarTarjetaResponse.getCodigoReferencia(), 
						newPlataforma.getId());
				tarjetasDao.Insert(tarjeta);
				// Cleared so a later registration in this activity starts without the previous
				// description.
				_descripcionTarjeta = "";
				
				//RECUPERA LA ÚLTIMA TARJETA VALIDADA
				ArrayList<Tarjeta> tarjetas = tarjetasDao.Get(String.format("TARJETAS.TARJETAID = %d AND TARJETAS.IDPLATAFORMA = %d", 
						tarjeta.getTarjetaId(), 
						newPlataforma.getId()));
				// The stored card is read back by card id and platform; the row found replaces the
				// in-memory object, and an empty result throws a message that goes to the general
				// catch.
				if(tarjetas.size() < 1) 
					throw new Exception("No se ha podido almacenar la tarjeta creada. Reinicie la aplicación.");
				else
					tarjeta = tarjetas.get(0);
				

				//Guardamos la Identidad asociada al sistema
				Identidad identidad;
				identidad = new Identidad(getApplicationContext(), 
						actionValidarTarjetaResponse.getToken(), 
						actionValidarTarjetaResponse.getNombre(), 
						tarjeta, 
						actionValidarTarjetaResponse.getTextoRecompensa(), 
						actionValidarTarjetaResponse.getPuntos(), 
						actionValidarTarjetaResponse.getAsociados());

				// The identity must be set before MenuActivity starts, since it is built from the
				// card row just stored.
				getDelegate().setIdentidad(identidad);
				
				// Mode 0 is MODE_PRIVATE; commit writes the activation state synchronously before
				// the menu opens.
				SharedPreferences settings = getSharedPreferences("USER_PREFS", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("ACTIVE", actionValidarTarjetaState.toString());
				editor.commit();
				
				//Si se ha producido todo sin problemas mostramos el menu principal!
				Intent intent = new Intent(_context, MenuActivity.class);
				// Clearing the task removes this screen and the earlier registration screens from
				// the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();				
				
				break;
			case "/ficlientes/sectoresperfilestodos":
				// Sectors, profile options, legal terms and their data all come from the
				// "response" object of this reply.
				JSONObject data = response.getJSONObject("response");
				JSONObject perfiles = data.getJSONObject("Perfiles");			
				//Cogemos los sectores
				_sectores = SectorItem.getDefaults(data.getJSONArray("Sectores"));
				//Paises 
				_paises = Helpers.getPaises();
				//Opciones de las cuentas (0 -> cuenta, 1 -> contacto)
				JSONArray opcionesCuenta = perfiles.getJSONArray("Cuenta");
				_opcionesCuenta = Perfil.PerfilOpcion.getDefaults(opcionesCuenta, 0);
				JSONArray opcionesContacto = perfiles.getJSONArray("Contacto");
				_opcionesContacto = Perfil.PerfilOpcion.getDefaults(opcionesContacto, 1);
				
				// Both data fragments get the same sector and country lists.
				mPagerAdapter.getregistroCuentaFragment().setSectores(_sectores);
				mPagerAdapter.getregistroCuentaFragment().setPaises(_paises);
				
				mPagerAdapter.getregistroContactoFragment().setSectores(_sectores);
				mPagerAdapter.getregistroContactoFragment().setPaises(_paises);
				
				// The options fragment gets both option lists and the legal texts before
				// refreshOpciones builds its checkboxes.
				mPagerAdapter.getregistroOpcionesFragment().setOpcionesCuenta(_opcionesCuenta);
				mPagerAdapter.getregistroOpcionesFragment().setOpcionesContacto(_opcionesContacto);
				mPagerAdapter.getregistroOpcionesFragment().setCondicionesLegales(data.getString("CondicionesLegales"));
				mPagerAdapter.getregistroOpcionesFragment().setDatosCondiciones(data.getJSONObject("DatosCondiciones"));
				
				//Forzamos a que se añadan todos los checkBoxes
				mPagerAdapter.getregistroOpcionesFragment().refreshOpciones();
				
				break;
			}
		} catch(JSONException e) {
			// For the registration request a long toast naming the platform is shown; for the
			// catalog request a dialog is shown that leaves the activity open.
			if(uri == "/ficlientes/newperfil") {
				Toast.makeText(_context, String.format("No se ha podido completar el proceso de Alta. Por favor, inténtelo de nuevo.\n\nSi el error persiste, contacte con el Servicio de Atención de %s.", _nombrePlataforma), Toast.LENGTH_LONG).show();
			}else{
				new AlertDialog.Builder(_context)
				.setTitle(R.string.app_name)
				.setMessage("Ha habido un problema con la respuesta del servidor. Por favor, inténtelo de nuevo.")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
			}
			
			e.printStackTrace();
			
		} catch(Exception e){   
			// For the registration request, the server's code chooses the toast and the activity
			// stays open so the user can correct the data. For other requests the message is shown
			// in a dialog whose OK closes the activity.
			if(uri == "/ficlientes/newperfil") {
				try {
					// The server error code chooses the message. A reply without "code" gets the
					// default one.
					switch(response.has("code") ? response.getInt("code") : 0){
					case 1010:
						Toast.makeText(_context, String.format("No se ha podido conectar con la plataforma o no es válida. Por favor, inténtelo de nuevo.\n\nSi el error persiste, contacte con el Servicio de Atención de %s.", _nombrePlataforma), Toast.LENGTH_LONG).show();
						break;
					case 1011: //NIF
						// Code 1011 clears the NIF field in each fragment that exists, so the user
						// must type a new one.
						if(mPagerAdapter.getregistroCuentaFragment() != null)
							mPagerAdapter.getregistroCuentaFragment().clearNifField();
						if(mPagerAdapter.getregistroContactoFragment() != null)
							mPagerAdapter.getregistroContactoFragment().clearNifField();
						Toast.makeText(_context, String.format("Ya existe una Cuenta con ese N.I.F./N.I.E./C.I.F., especifique uno nuevo o contacte con el Servicio de Atención de %s.", _nombrePlataforma), Toast.LENGTH_LONG).show();
						break;
					case 1012: //Correo
						Toast.makeText(_context, "El correo electrónico no es válido, especifique uno diferente.", Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(_context, String.format("No se ha podido completar el proceso de Alta. Por favor, inténtelo de nuevo.\n\nSi el error persiste, contacte con el Servicio de Atención de %s.", _nombrePlataforma), Toast.LENGTH_LONG).show();
						break;
					}
				} catch (JSONException jsonEx) {
					jsonEx.printStackTrace();
				}  
			}else{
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
			}
		 
		 	// The finally block still runs after this return and removes the loading view.
		 	return;
		 
		} finally {
			getDelegate().removeLoadingView();
		}
	}
	
	@Override
	public void requestFinishedWithError(String uri, String errorMsg, Object context) {
		// The activity stays open after a connection failure, so the user can press register
		// again.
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
	
	/**
	 * Validates the fragments, builds a body with Token, Cuenta, Contacto and Opciones, and posts
	 * it to /ficlientes/newperfil. A failed validate shows its message in a short toast and
	 * returns before any request is sent.
	 */
	private void saveChanges(){
		
		JSONObject params = new JSONObject();
		
		JSONObject cuenta = new JSONObject();
		JSONObject contacto = new JSONObject();
		JSONObject opciones = new JSONObject();
		
		switch(_tipoRegistro){
		//EMPRESA
		case Empresa:
			try{
				// Company registration validates all three fragments, and the first one that
				// throws stops the sequence.
				mPagerAdapter.getregistroCuentaFragment().validate();
				mPagerAdapter.getregistroContactoFragment().validate();
				mPagerAdapter.getregistroOpcionesFragment().validate();
			} catch (Exception e) {
				Toast.makeText(_context, e.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				cuenta = mPagerAdapter.getregistroCuentaFragment().getValues();
				contacto = mPagerAdapter.getregistroContactoFragment().getValues();
				opciones = mPagerAdapter.getregistroOpcionesFragment().getValues();

				// The account type is added after getValues, so it is sent in addition to the
				// fields the fragment returns.
				cuenta.put("TipoEmpresa", 0); //0 -> EMPRESA || 1 -> AUTONOMO
				
			} catch (JSONException e) {
				return;
			}
			break;
			
			//PARTICULARES Y AUTONOMOS
		default:
			// Covers Autonomo and Particular: only the contact and options fragments are
			// validated, and the account object is built from the contact fragment's values.
			try{
				mPagerAdapter.getregistroContactoFragment().validate();
				mPagerAdapter.getregistroOpcionesFragment().validate();
			} catch (Exception e) {
				Toast.makeText(_context, e.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
	
			try {
				cuenta = mPagerAdapter.getregistroContactoFragment().getValues();
				contacto = mPagerAdapter.getregistroContactoFragment().getValues();
				opciones = mPagerAdapter.getregistroOpcionesFragment().getValues();

				if(_tipoRegistro == eTipoRegistro.Autonomo){
					cuenta.put("TipoEmpresa", 1); //0 -> EMPRESA || 1 -> AUTONOMO
				}else{
					cuenta.put("TipoEmpresa", 2); //2 -> PARTICULAR
				}
			} catch (JSONException e) {
				return;
			}
			break;
		}

		try {
			// Each profile-option array goes into the object it belongs to: the account options
			// into cuenta and the contact options into contacto.
			RegistroOpcionesFragment opcionesFragment = mPagerAdapter.getregistroOpcionesFragment();
			
			//0 -> cuenta, 1 -> contacto
			cuenta.put("Perfiles", opcionesFragment.getOpcionesValues(opcionesFragment.CUENTA));
			contacto.put("Perfiles", opcionesFragment.getOpcionesValues(opcionesFragment.CONTACTO));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		try {
			// The token is sent as an empty string in this request.
			params.put("Token", "");
			params.put("Cuenta", cuenta);
			params.put("Contacto", contacto);
			params.put("Opciones", opciones);
			
			// A contact named Ana gives "Tarjeta Ana", which the newperfil reply stores as the
			// card description.
			_descripcionTarjeta = String.format("Tarjeta %s", contacto.getString("Nombre"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// %s with an int gives the same text as %d, for example "plataforma=7".
		String urlParams = String.format("plataforma=%s", _plataforma);
		
		WSLauncher wsLauncher = new WSLauncher(_context, this);		
		wsLauncher.sendPost("/ficlientes/newperfil", urlParams, params, null);
		// Cleared by the finally block of responseReceived or by requestFinishedWithError.
		getDelegate().showLoadingView(_context);
	}
}
