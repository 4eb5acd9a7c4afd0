/*
 * Feeds a ViewPager the two profile fragments, both created with the adapter, and draws each tab
 * title as an image instead of text. getItem always returns these same stored instances, so the
 * getters give the activity the very objects the pager was handed. The tab count comes from the
 * caller, and any position other than 0 maps to the contact fragment.
 */
package com.welrilix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.welrilix.fragments.PerfilContactoFragment;
import com.welrilix.fragments.PerfilCuentaFragment;

/**
 * Pestañas del perfil: 0 cuenta, 1 contacto. Los fragments se crean una vez y se conservan para
 * que la actividad les pase el perfil. Cada pestaña muestra su imagen como título.
 */
public class PerfilTabsPagerAdapter extends FragmentPagerAdapter {

    private int[] _imageIds;
    /**
     * Not checked against _imageIds, which getPageTitle indexes by position, so the array needs at
     * least _numTabs entries.
     */
    private int _numTabs;
    private Context _context;
    private PerfilCuentaFragment _perfilCuentaFragment = new PerfilCuentaFragment();
    private PerfilContactoFragment _perfilContactoFragment = new PerfilContactoFragment();

    public PerfilTabsPagerAdapter(FragmentManager fm, int[] imageIds, int numTabs, Context context) {
        super(fm);
        _imageIds = imageIds;
        _numTabs = numTabs;
        _context = context;
    }

    public PerfilCuentaFragment getPerfilCuentaFragment() {
        return _perfilCuentaFragment;
    }

    public PerfilContactoFragment getPerfilContactoFragment() {
        return _perfilContactoFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? _perfilCuentaFragment : _perfilContactoFragment;
    }

    @Override
    public int getCount() {
        return _numTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Drawable imagen = _context.getResources().getDrawable(_imageIds[position]);
        // The side is 32 dp in pixels; at density 2.0 the image is bounded to 64 x 64 px.
        int lado = (int) (32 * _context.getResources().getDisplayMetrics().density);
        imagen.setBounds(0, 0, lado, lado);
        // A single space is the only character, and the ImageSpan over index 0 to 1 replaces it
        // with the drawable, aligned to the text bottom.
        SpannableString titulo = new SpannableString(" ");
        titulo.setSpan(new ImageSpan(imagen, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titulo;
    }
}
