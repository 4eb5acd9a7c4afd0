/*
 * Five option constants: Movimientos, Bonos, Promociones, Fidelizar, Unknown.
 */
package com.welrilix.entidades;

public enum eOpcion {
    Movimientos, Bonos, Promociones, Fidelizar, Unknown
}
