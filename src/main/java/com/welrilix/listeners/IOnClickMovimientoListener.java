/*
 * Single-method callback whose onClick receives the Movimiento tied to a click.
 */
package com.welrilix.listeners;

import com.welrilix.entidades.Movimiento;

public interface IOnClickMovimientoListener {
    void onClick(Movimiento movimiento);
}
