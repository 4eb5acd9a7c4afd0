/*
 * Callback pair for a Tarjeta: a click also passes its TarjetaView, while a long click passes only
 * the Tarjeta.
 */
package com.welrilix.listeners;

import com.welrilix.customViews.TarjetaView;
import com.welrilix.entidades.Tarjeta;

public interface IOnClickTarjetaListener {
    void onClick(Tarjeta tarjeta, TarjetaView view);
    void onLongClick(Tarjeta tarjeta);
}
