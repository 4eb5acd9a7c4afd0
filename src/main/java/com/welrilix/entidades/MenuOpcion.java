/*
 * Side-menu entry holding an icon resource, text and a tag, where equality and hashing depend only
 * on the tag.
 */
package com.welrilix.entidades;

/**
 * Opción del menú lateral. Dos opciones son iguales cuando tienen el mismo tag.
 */
public class MenuOpcion {

    public enum Tags { PERFIL, OPCIONES, VERTARJETA, VERASOCIADOS, CAMBIARTARJETA, TRASPASOPUNTOS, INVITARAMIGO }

    private int _icono;
    private String _texto;
    private Tags _tag;

    public MenuOpcion(int icono, String texto, Tags tag) {
        _icono = icono;
        _texto = texto;
        _tag = tag;
    }

    public int getIcono() { return _icono; }

    public String getTexto() { return _texto; }

    public Tags getTag() { return _tag; }

    @Override
    public boolean equals(Object o) {
        // Icon and text are ignored, so two entries with the same tag and different labels count
        // as equal in List.contains or a HashSet.
        return o instanceof MenuOpcion && ((MenuOpcion) o)._tag == _tag;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null tag hashes to 0, and two entries with null tags are equal.
        return _tag == null ? 0 : _tag.hashCode();
    }
}
