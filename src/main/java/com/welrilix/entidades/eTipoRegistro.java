/*
 * Three registration kinds: Empresa, Autonomo and Particular.
 */
package com.welrilix.entidades;

public enum eTipoRegistro {
    Empresa, Autonomo, Particular
}
