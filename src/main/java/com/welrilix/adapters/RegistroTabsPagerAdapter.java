/*
 * Picks the registration tabs by registration type and maps pager positions onto a fixed page
 * order of account, contact and options. The constructor pushes type, search type and value into
 * both account-style fragments, and type and context into the options fragment, so all three are
 * configured before the pager asks for any. getItem and getPageTitle both go through getPagina,
 * which keeps each title matched to its fragment.
 */
package com.welrilix.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrilix.entidades.eTipoRegistro;
import com.welrilix.fragments.RegistroCuentaFragment;
import com.welrilix.fragments.RegistroOpcionesFragment;

/**
 * Pestañas del registro. Empresa: Cuenta, Contacto y Opciones; Autónomo y Particular: Contacto y
 * Opciones. Los tres fragments existen siempre porque la actividad los usa para todos los tipos.
 */
public class RegistroTabsPagerAdapter extends FragmentPagerAdapter {

    private eTipoRegistro _tipo;
    private RegistroCuentaFragment _cuentaFragment = new RegistroCuentaFragment();
    /**
     * The contact tab is a second RegistroCuentaFragment, configured exactly like the account one
     * in the constructor loop.
     */
    private RegistroCuentaFragment _contactoFragment = new RegistroCuentaFragment();
    private RegistroOpcionesFragment _opcionesFragment = new RegistroOpcionesFragment();

    public RegistroTabsPagerAdapter(FragmentManager fm, eTipoRegistro tipo, int tipoBusqueda, String valor, Context context) {
        super(fm);
        _tipo = tipo;
        for (RegistroCuentaFragment fragment : new RegistroCuentaFragment[] { _cuentaFragment, _contactoFragment }) {
            fragment.setTipo(tipo);
            fragment.setTipoBusqueda(tipoBusqueda);
            fragment.setValor(valor);
        }
        _opcionesFragment.setTipo(tipo);
        _opcionesFragment.setContext(context);
    }

    public RegistroCuentaFragment getregistroCuentaFragment() {
        return _cuentaFragment;
    }

    public RegistroCuentaFragment getregistroContactoFragment() {
        return _contactoFragment;
    }

    public RegistroOpcionesFragment getregistroOpcionesFragment() {
        return _opcionesFragment;
    }

    // Sin la pestaña Cuenta, las posiciones empiezan en Contacto.
    private int getPagina(int position) {
        // For a non-Empresa type, position 0 becomes page 1 (contact) and position 1 becomes page
        // 2 (options).
        return _tipo == eTipoRegistro.Empresa ? position : position + 1;
    }

    @Override
    public Fragment getItem(int position) {
        switch (getPagina(position)) {
            case 0: return _cuentaFragment;
            case 1: return _contactoFragment;
            // Any page above 1 yields the options fragment.
            default: return _opcionesFragment;
        }
    }

    @Override
    public int getCount() {
        return _tipo == eTipoRegistro.Empresa ? 3 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For positions below getCount the page is always 0 to 2: Empresa maps 0..2 to itself, and
        // the other types map 0..1 to 1..2, so this array index stays in bounds.
        return new String[] { "Cuenta", "Contacto", "Opciones" }[getPagina(position)];
    }
}
