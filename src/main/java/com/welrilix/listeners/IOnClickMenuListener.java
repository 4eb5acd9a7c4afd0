/*
 * Single-method callback whose onClick receives the eOpcion value tied to the clicked item.
 */
package com.welrilix.listeners;

import com.welrilix.entidades.eOpcion;

public interface IOnClickMenuListener {
    void onClick(eOpcion opcion);
}
