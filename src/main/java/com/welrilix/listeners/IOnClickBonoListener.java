/*
 * Callback for a tap on a voucher, receiving the Bono tapped.
 */
package com.welrilix.listeners;

import com.welrilix.entidades.Bono;

public interface IOnClickBonoListener {
    void onClick(Bono bono);
}
