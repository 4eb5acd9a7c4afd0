/*
 * Circular main menu: a central points display with up to four option views placed around it and
 * two rotating rings. init inflates the layout, forwards each option's click to one menu listener
 * as its eOpcion, and shows the Fidelizar option only when the current platform enables it.
 * onResume, once the views have sizes, shifts the options onto the circle and slides them in with
 * a staggered fade, while startAnimation spins the rings and the option backgrounds. The platform
 * flag is checked again in onResume and startAnimation, so a hidden Fidelizar option never
 * animates.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.eOpcion;
import com.welrilix.listeners.IOnClickMenuListener;
import com.welrilix.listeners.IOnClickViewListener;
import com.welrilix.utiles.AppFideliza;

import java.text.DecimalFormat;

public class MainMenuView extends RelativeLayout {
        
    Context _context;
    RelativeLayout _rlpuntos;
    TextViewGravityLight _txtpuntos;
    MainMenuOptionView _rlmovimientos,_rlfidelizar, _rlbonos, _rlpromociones;
    AppFideliza _delegate;
    boolean _isloaded;
    private ImageView _back, _front;
    private IOnClickMenuListener _listener;
    private Animation _rotatefront, _rotateback;
    
    
    public void setListener(IOnClickMenuListener listener){
        _listener = listener;
    }
    
    /**
     * Zero prints '0'; other values use '#.00', which always has two decimals but no forced
     * integer digit and no grouping, so 12.3 gives '12.30' and 0.5 gives '.50', with the locale's
     * decimal separator.
     */
    public void setPuntos(Double puntos){
        if (puntos == 0){
            _txtpuntos.setText("0");
        }	else	{
    		DecimalFormat df = new DecimalFormat("#.00");
            _txtpuntos.setText(df.format(puntos));
        }
    }
    
    /**
     * Adds to the value already shown rather than to stored state. Commas become dots so text
     * written with a comma separator still parses: '12,30' plus 5 gives 17.3, shown as '17,30' in
     * such a locale. Non-positive increments and negative current values leave the text unchanged.
     */
    public void addPuntos(Double puntos){
        if (puntos > 0){
            double p = Double.parseDouble(_txtpuntos.getText().toString().replace(",", "."));
            if (p >= 0){
        		DecimalFormat df = new DecimalFormat("#.00");
                _txtpuntos.setText(df.format(p+puntos));
            }
        }
    }
    
    public MainMenuView(Context context) {
        super(context);
        init(context);
    }
    
    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public MainMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square view: height follows width
        heightMeasureSpec = widthMeasureSpec;
        
        // Both specs are rebuilt in EXACTLY mode from the width value, so the menu lays out in a
        // square box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));
    }
    
    private void init(Context context) {
        _delegate = AppFideliza.getInstance();
        _context = context;
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_main_menu_view, this, true);
        
        _rlpuntos = (RelativeLayout) findViewById(R.id.main_menu_rlpuntos);
        _rlpromociones = (MainMenuOptionView) findViewById(R.id.main_menu_rlpromociones);
        _rlmovimientos = (MainMenuOptionView) findViewById(R.id.main_menu_rlmovimientos);
        _rlfidelizar = (MainMenuOptionView) findViewById(R.id.main_menu_rlfidelizar);
        _rlbonos = (MainMenuOptionView) findViewById(R.id.main_menu_rlbonos);
        
        _txtpuntos = (TextViewGravityLight) findViewById(R.id.main_menu_puntos);
        
        TextViewGravityLight texto = (TextViewGravityLight) findViewById(R.id.main_menu_texto_puntos);
        // The identity, its card and its platform are read without checks, so the singleton must
        // hold an identity before this view is inflated.
        texto.setText(_delegate.getIdentidad().getTextoRecompensa());
        
        // Each option forwards its own fixed eOpcion; the null check drops clicks that arrive
        // before setListener.
        _rlmovimientos.setListener(new IOnClickViewListener() {
            @Override
            public void onClick() {
                if (_listener != null) {
                    _listener.onClick(eOpcion.Movimientos);
                }
            }
        });
         
        _rlbonos.setListener(new IOnClickViewListener()  {
            @Override
            public void onClick() {
                if (_listener != null) {
                    _listener.onClick(eOpcion.Bonos);
                }
            }
        });

        _rlpromociones.setListener(new IOnClickViewListener() {
            @Override
            public void onClick() {
                if (_listener != null) {
                    _listener.onClick(eOpcion.Promociones);
                }
            }
        });

        _rlfidelizar.setListener(new IOnClickViewListener()  {
			
			@Override
			public void onClick() {
                if (_listener != null) {
                    _listener.onClick(eOpcion.Fidelizar);
                }
			}
		});
        
        if(_delegate.getIdentidad().getTarjeta().getPlataforma().getFidelizar() == 1){
        	_rlfidelizar.setVisibility(View.VISIBLE);
        } else	{
        	_rlfidelizar.setVisibility(View.GONE);
        }
        
        _back = (ImageView) findViewById(R.id.main_menu_back);
        _front = (ImageView) findViewById(R.id.main_menu_front);

        // The rings reuse the scanner button's rotation resources.
        _rotatefront = AnimationUtils.loadAnimation(_context, R.anim.anim_button_scanner_front);
        _rotateback =  AnimationUtils.loadAnimation(_context, R.anim.anim_button_scanner_back);
        _rotatefront.setInterpolator(new LinearInterpolator());
        _rotateback.setInterpolator(new LinearInterpolator());
    }
    
    public void onResume(){
        // The placement runs only once, because a second pass would shift the options again from
        // their already moved positions.
        if (_isloaded){
            return;
        }
        
        long in = 600L;

        // Place the options around the points circle and slide them in
        double r = _rlpuntos.getWidth()/2;
        double ax = (r*Math.cos(Math.PI/4)) - (_rlbonos.getWidth()/2);
        double ay = (r*Math.sin(Math.PI/4)) - (_rlbonos.getHeight()/5);
		_rlmovimientos.setX((float)(_rlmovimientos.getX() + ax));
		_rlmovimientos.setY((float)(_rlmovimientos.getY() - ay));
		_rlpromociones.setX((float)(_rlpromociones.getX() + ax));
		_rlpromociones.setY((float)(_rlpromociones.getY() + ay));
		_rlfidelizar.setX((float)(_rlfidelizar.getX() - ax));
		_rlfidelizar.setY((float)(_rlfidelizar.getY() + ay));
		// 0/4 is 0, so the cosine is 1 and Bonos moves straight right by r minus half its width,
		// which is 100 px with the numbers above.
		double x = (r*Math.cos(0/4)) - (_rlbonos.getWidth()/2);
		_rlbonos.setX((float)(_rlbonos.getX() + x));
		// Each slide starts at minus the shift just applied, so the option appears to travel from
		// its layout position to the new one, 600 ms each, starting at 0, 300, 500 and 700 ms.
		translateFadeInAnimation(_rlbonos, 	in, 0L, (float)-x, 0, 0, 0);        

		translateFadeInAnimation(_rlmovimientos, 	in, 300L, (float)-ax, 0, (float)ay, 0);
		translateFadeInAnimation(_rlpromociones, 	in, 500L, (float)-ax, 0, (float)-ay, 0);
		// Guarded because translateFadeInAnimation makes its view visible, which would reveal a
		// disabled Fidelizar option.
		if(_delegate.getIdentidad().getTarjeta().getPlataforma().getFidelizar() == 1){
			translateFadeInAnimation(_rlfidelizar, in, 700L, (float)ax, 0, (float)-ay, 0);	
		}

		_isloaded = true;
    }
    
    public void startAnimation() {
    	
    	_front.startAnimation(_rotatefront);
    	_back.startAnimation(_rotateback);
    	_rlmovimientos.startAnimation();
    	_rlbonos.startAnimation();
    	_rlpromociones.startAnimation();
    	if(_delegate.getIdentidad().getTarjeta().getPlataforma().getFidelizar() == 1){
    		_rlfidelizar.startAnimation();
    	}
    	
    }

    /**
     * Translation and fade share the same duration and offset and run as one set with a shared
     * interpolator; fill-after holds the end state, fully opaque at the real position, once the
     * set ends.
     */
    private void translateFadeInAnimation(View v, long duracion, long startOffset, float xFromDelta, float xToDelta, float yFromDelta, float yToDelta) {
        v.setVisibility(View.VISIBLE);
        
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation tr = new TranslateAnimation(xFromDelta, xToDelta, yFromDelta, yToDelta);
        tr.setDuration(duracion);
        tr.setStartOffset(startOffset);
        set.addAnimation(tr);
        
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(duracion);
        fadeIn.setStartOffset(startOffset);
        set.addAnimation(fadeIn);

        set.setFillAfter(true);
        v.startAnimation(set);
    }
    
    /**
     * Refreshes only the promotions badge from the singleton's notification map, and skips it if
     * that view was not found in the layout.
     */
    public void updateNotifications(){
    	if(_rlpromociones == null){
    		return;
    	}	
    	_rlpromociones.setNotificaciones();
    }
    
    /**
     * Keys 'movs', 'bons', 'fid' and 'prom' select an option and return its left edge in window
     * coordinates; any other key returns 0, and a null key throws, as a switch on a String does.
     * This is an overload, not View.getX().
     */
    public float getX(String opcion){
    	
    	float posicion = 0;
        int[] ubicacion = new int[2];
        
    	switch(opcion){
    	
	    	case "movs":
	    		
	    		_rlmovimientos.getLocationInWindow(ubicacion);
	    		posicion = ubicacion[0];
	    		break;	
	    	case "bons":
	    		
	    		_rlbonos.getLocationInWindow(ubicacion);
	    		posicion = ubicacion[0];
	    		break;
	    	case "fid":
	    		
	    		_rlfidelizar.getLocationInWindow(ubicacion);
	    		posicion = ubicacion[0];
	    		break;
	    	case "prom":
	    		
	    		_rlpromociones.getLocationInWindow(ubicacion);
	    		posicion = ubicacion[0];
	    		break;
    	}
    	
    	return posicion;
    }
    
    /**
     * Takes the same keys as getX(String) and returns the top edge in window coordinates.
     */
    public float getY(String opcion){
    	
    	float posicion = 0;
        int[] ubicacion = new int[2];
        
    	switch(opcion){
    	
	    	case "movs":
	    		
	    		_rlmovimientos.getLocationInWindow(ubicacion);
	    		posicion = ubicacion[1];
	    		break;	
	    	case "bons":
	    		
	    		_rlbonos.getLocationInWindow(ubicacion);
	    		posicion = ubicacion[1];
	    		break;
	    	case "fid":
	    		
	    		_rlfidelizar.getLocationInWindow(ubicacion);
	    		posicion = ubicacion[1];
	    		break;
	    	case "prom":
	    		
	    		_rlpromociones.getLocationInWindow(ubicacion);
	    		posicion = ubicacion[1];
	    		break;
    	}
    	
    	return posicion;
    }

}
