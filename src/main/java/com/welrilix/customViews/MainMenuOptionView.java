/*
 * One option of the main menu, made of an icon, a count badge and a rotating background,
 * configured from XML attributes. init reads the option number and rotation direction from the
 * styled attributes, and the option then decides the icon and whether the badge can show. Clicks
 * go first to the registered listener; for the promotions option the pending system notification
 * for the current platform is then cancelled and dropped from the shared map held by the app
 * singleton. setNotificaciones can be called again later to refresh the badge from that map.
 */
package com.welrilix.customViews;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Notificacion;
import com.welrilix.entidades.eOpcion;
import com.welrilix.listeners.IOnClickViewListener;
import com.welrilix.utiles.AppFideliza;

public class MainMenuOptionView extends RelativeLayout {

    private Context _context;
    MainMenuOptionBackGroundView _background;
    TextViewGravityLight _notificaciones;
    ButtonGravityLight _button;
    ImageView _icon;
    private eOpcion _opcion;
    private int _rotate;
    private Animation _rotateleft, _rotateright;
    private AppFideliza _delegate;
    private IOnClickViewListener _listener;
    NotificationManager _notificationManager;
    
    public void setListener(IOnClickViewListener listener){
        _listener = listener;
    }

    /**
     * Maps the attribute values 1 to 4 onto an option; 0, which is the default when the attribute
     * is absent, and any other value give Unknown.
     */
    private void setOpcion(int opcion) {
        switch (opcion) {
            case 1:
                _opcion = eOpcion.Movimientos;
                break;
            case 2:
                _opcion = eOpcion.Bonos;
                break;
            case 3:
                _opcion = eOpcion.Promociones;
                break;
            case 4:
                _opcion = eOpcion.Fidelizar;
                break;
            default:
                _opcion = eOpcion.Unknown;
                break;
        }
    }

    /**
     * Unknown matches no case, so it keeps the layout's own background; the reduced alpha is
     * applied to every option.
     */
    private void setIcon() {
        switch (_opcion) {
            case Movimientos:
                _icon.setBackgroundResource(R.drawable.btn_transacciones);
                break;
            case Bonos:
            	_icon.setBackgroundResource(R.drawable.btn_bonos);
                break;
            case Promociones:
            	_icon.setBackgroundResource(R.drawable.btn_promociones);
                break;
            case Fidelizar:
            	_icon.setBackgroundResource(R.drawable.btn_fidelizar);
                break;
        }
        _icon.setAlpha(0.65f);
    }
    
    /**
     * Only the promotions option can show a count. The notification is looked up by the current
     * card's platform name and shown only if its type is 'Bono' and it lists this card number; an
     * entry mapping the card to 3 shows '3'. Every other case hides the badge.
     */
    public void setNotificaciones(){
    	
    	switch (_opcion) {
    	 case Promociones:
		    	Notificacion n = _delegate.getNotificaciones().get(_delegate.getIdentidad().getTarjeta().getPlataforma().getNombre());

		    	if (n != null && n.getTipo().equals("Bono") && n.getTarjetas().containsKey(_delegate.getIdentidad().getTarjeta().getNumeroTarjeta())) {
		    		
		    		int cantidad = n.getTarjetas().get(_delegate.getIdentidad().getTarjeta().getNumeroTarjeta());
					_notificaciones.setText(String.format("%d", cantidad));
					_notificaciones.setVisibility(View.VISIBLE);
		    	} else	{
		    		_notificaciones.setVisibility(View.GONE);
		    	}
			 break;
    	 default:
    		 _notificaciones.setVisibility(View.GONE);
    		 break;	 
    	}
    }


    public MainMenuOptionView(Context context) {
        super(context);

        init(context, null);
    }

    public MainMenuOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }


    public MainMenuOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }
    
    
    private void init(Context context, AttributeSet attrs) {

        _delegate = AppFideliza.getInstance();
        _context = context;
        _notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_main_menu_option_view, this, true);

        _background = (MainMenuOptionBackGroundView) findViewById(R.id.main_menu_option_background);
        _icon = (ImageView) findViewById(R.id.main_menu_option_icon);
        _notificaciones = (TextViewGravityLight) findViewById(R.id.main_menu_option_numNotificaciones_label);
        _button = (ButtonGravityLight) findViewById(R.id.main_menu_option_btn);

        _rotateleft = AnimationUtils.loadAnimation(_context, R.anim.anin_option_menu_left);
        _rotateright = AnimationUtils.loadAnimation(_context, R.anim.anin_option_menu_right);

        _rotateleft.setInterpolator(new LinearInterpolator());
        _rotateright.setInterpolator(new LinearInterpolator());
        
        _button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

		        // The listener is optional here, so the cleanup below still runs when none is set.
		        if (_listener != null) {
		            _listener.onClick();
		        }
		        
		        if(_opcion == eOpcion.Promociones){

					// Cancelling by id removes the system notification, and removing the map entry
					// means a later setNotificaciones finds nothing and keeps the badge hidden.
					if (_delegate.getNotificaciones().containsKey(_delegate.getIdentidad().getTarjeta().getPlataforma().getNombre())) {
			        	Notificacion n = _delegate.getNotificaciones().get(_delegate.getIdentidad().getTarjeta().getPlataforma().getNombre());
						
						_notificationManager.cancel(n.getId());
						_delegate.getNotificaciones().remove(_delegate.getIdentidad().getTarjeta().getPlataforma().getNombre());
			        }
		        }	

				// The badge is hidden on every click, whatever the option.
				_notificaciones.setVisibility(View.GONE);
			}
        	
        });

        // setOpcion must run before setIcon and setNotificaciones, because both switch on _opcion.
        TypedArray a = context.obtainStyledAttributes(attrs, com.welrilix.fideliza.R.styleable.MainMenuOptionView, 0, 0);

        // recycle in finally returns the attribute array even if a setter throws. With null attrs,
        // as from the one-argument constructor, both reads fall back to 0, giving Unknown and the
        // left rotation.
        try {
            setOpcion(a.getInt(R.styleable.MainMenuOptionView_opcion, 0));
            setIcon();
            setNotificaciones();
            _rotate =  a.getInt(R.styleable.MainMenuOptionView_rotacion, 0);
        } finally {
            a.recycle();
        }
    }
    
    public void startAnimation() {
    	
    	// Rotation 0 picks the left animation and any other value the right one; only the
    	// background turns.
    	if(_rotate == 0){
    		_background.startAnimation(_rotateleft);
    	} else 	{
    		_background.startAnimation(_rotateright);
    	}
    }
    
    /**
     * Setting a click listener on the returned button replaces the one installed in init, which
     * would skip the listener call and the notification cleanup.
     */
    public ButtonGravityLight getButton(){
    	return _button;
    }

}
