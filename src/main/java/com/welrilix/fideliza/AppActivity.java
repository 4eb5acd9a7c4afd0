/*
 * Base screen that reaches the AppFideliza application object through getDelegate, places
 * fragments over the content area, shows alert dialogs and wires the side menu. setDrawerList
 * builds the menu from the application's option list and hands item clicks to the application
 * object. MenuAdapter renders each entry either as an option row or as the header row.
 */
package com.welrilix.fideliza;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilix.entidades.MenuOpcion;
import com.welrilix.listeners.IFragmentListener;
import com.welrilix.utiles.AppFideliza;

import java.util.List;

/**
 * Base de todas las pantallas: acceso a la aplicación, fragments sobre el contenido y menú lateral.
 */
public class AppActivity extends FragmentActivity implements IFragmentListener {

    private DrawerLayout _drawerLayout;
    private ListView _drawerList;

    public AppFideliza getDelegate() {
        // Casts the Application, so the app must run with AppFideliza as its application class or
        // this throws ClassCastException.
        return (AppFideliza) getApplication();
    }

    @Override
    public void openFragment(Fragment fragment) {
        // The fragment is added, not swapped in, so it sits on top of android.R.id.content and the
        // views beneath remain.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void closeFragment(Fragment fragment, boolean reload) {
        getFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * Aviso con el mensaje y un botón que lo cierra.
     */
    protected void mostrarAviso(String mensaje) {
        // The title is the app name, and the positive button only cancels the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(mensaje)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public DrawerLayout getDrawerLayout() {
        return _drawerLayout;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;
    }

    public ListView getDrawerList() {
        return _drawerList;
    }

    public void setDrawerList(ListView drawerList) {
        // getOptions depends on the current activity and onItemClick rebuilds it with the current
        // one, so this activity becomes current before the list is built.
        getDelegate().setCurrentActivity(this);
        _drawerList = drawerList;
        _drawerList.setAdapter(new MenuAdapter(getDelegate().getOptions(this)));
        _drawerList.setOnItemClickListener(getDelegate());
    }

    /**
     * Row 0 ("HEADER") shows the holder's name; the rest, each option's icon and text.
     */
    private class MenuAdapter extends BaseAdapter {

        private List<Object> _opciones;

        MenuAdapter(List<Object> opciones) {
            _opciones = opciones;
        }

        @Override
        public int getCount() { return _opciones.size(); }

        @Override
        public Object getItem(int position) { return _opciones.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled between header and option rows, so each branch below sets the
            // icon's visibility explicitly.
            View row = convertView != null ? convertView : LayoutInflater.from(AppActivity.this).inflate(R.layout.row_menu, parent, false);
            ImageView icono = (ImageView) row.findViewById(R.id.row_menu_icono);
            TextView texto = (TextView) row.findViewById(R.id.row_menu_texto);
            Object item = _opciones.get(position);
            if (item instanceof MenuOpcion) {
                icono.setVisibility(View.VISIBLE);
                icono.setImageResource(((MenuOpcion) item).getIcono());
                texto.setText(((MenuOpcion) item).getTexto());
            } else {
                icono.setVisibility(View.GONE);
                texto.setText(getDelegate().getIdentidad().getNombre());
            }
            return row;
        }
    }
}
