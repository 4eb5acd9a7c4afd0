/*
 * Square scanner button whose clicks go to one registered listener and whose two stacked images
 * can be spun by two linear rotations. init inflates the layout, wires the inner button, loads
 * both animations and fills the name label once from the app's current identity; startAnimation
 * later plays the loaded rotations.
 */
package com.welrilix.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Identidad;
import com.welrilix.listeners.IOnClickViewListener;
import com.welrilix.utiles.AppFideliza;

public class ButtonScannerView extends RelativeLayout {
    
    private Context _context;
    private ImageView _back, _front;
    private IOnClickViewListener _listener;
    private Animation _rotatefront, _rotateback;
    /**
     * Must be called before the first click, because the button handler calls the listener without
     * a null check.
     */
    public void setListener(IOnClickViewListener listener){
        _listener = listener;
    }

    public ButtonScannerView(Context context) {
        super(context);
        init(context, null);
    }

    public ButtonScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButtonScannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square view: height follows width
        heightMeasureSpec = widthMeasureSpec;

        // Both specs are rebuilt in EXACTLY mode from the width value, so children are laid out in
        // a fixed square box whatever mode the parent passed.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));
    }

    private void init(Context context, AttributeSet attrs) {
        _context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_button_scanner_view, this, true);
        
        Button button = (Button) findViewById(R.id.button_scanner_btn);
        button.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				_listener.onClick();
				
			}
		});
        
        _back = (ImageView) findViewById(R.id.button_scanner_back);
        _front = (ImageView) findViewById(R.id.button_scanner_front);
        
        _rotatefront = AnimationUtils.loadAnimation(_context, R.anim.anim_button_scanner_front);
        _rotateback =  AnimationUtils.loadAnimation(_context, R.anim.anim_button_scanner_back);
        
        // A linear interpolator keeps the rotation speed constant instead of easing in and out.
        _rotatefront.setInterpolator(new LinearInterpolator());
        _rotateback.setInterpolator(new LinearInterpolator());

        
        AutoResizeTextView label = (AutoResizeTextView) findViewById(R.id.button_scanner_name);
        // The identity is read only here, so a name change after inflation is not reflected; with
        // no identity the label is emptied and removed from layout.
        Identidad id = AppFideliza.getInstance().getIdentidad();
        
        if(id != null){
            label.setText(id.getNombre());
            label.setVisibility(View.VISIBLE);
        } else{
            label.setText("");
            label.setVisibility(View.GONE);
        }

    }
    
    /**
     * Front and back run separate animation resources started together; calling it again restarts
     * both from the beginning.
     */
    public void startAnimation() {
    	
    	_front.startAnimation(_rotatefront);
    	_back.startAnimation(_rotateback);
    	
    }


}
