/*
 * Displays the static profile-options layout, holds no state or data of its own, and logs a screen
 * view on each resume.
 */
package com.welrilix.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrilix.JADASH.R;
import com.welrilix.utiles.AppFideliza;

public class PerfilOpcionesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager attaches the returned view, so it is not added to the container
        // here.
        View view = inflater.inflate(R.layout.fragment_perfil_opciones, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppFideliza.getInstance().trackScreenView("Perfil Opcion Fragment");
    }

}
