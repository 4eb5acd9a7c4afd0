/*
 * Static helpers. Three read subscription settings from app resources, one returns a fixed list of
 * country names, and the rest validate Spanish form fields or reformat a timestamp. Each validator
 * returns false on null instead of throwing.
 */
package com.welrilix.utiles;

import android.content.Context;
import android.util.Patterns;

import com.welrilix.JADASH.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Ajustes de la suscripción y validaciones de formularios (NIF/NIE/CIF, CP, teléfono, correo).
 */
public class Helpers {

    /**
     * Check-letter table indexed by the number modulo 23.
     */
    private static final String LETRAS_NIF = "TRWAGMYFPDXBNJZSQVHLCKE";

    public static String RestriccionSuscripcion(Context context) {
        return context.getResources().getString(R.string.suscripcion_restriccion);
    }

    public static int GetIdSuscripcion(Context context) {
        return context.getResources().getInteger(R.integer.suscripcion_id);
    }

    public static String GetNombreSuscripcion(Context context) {
        return context.getResources().getString(R.string.suscripcion_nombre);
    }

    public static ArrayList<String> getPaises() {
        return new ArrayList<>(Arrays.asList(
                "Alemania", "Andorra", "Argentina", "Austria", "Bélgica", "Bolivia", "Brasil", "Chile",
                "Colombia", "Cuba", "Dinamarca", "Ecuador", "España", "Estados Unidos", "Francia", "Grecia",
                "Irlanda", "Italia", "Luxemburgo", "Marruecos", "México", "Países Bajos", "Paraguay", "Perú",
                "Polonia", "Portugal", "Reino Unido", "Rumanía", "Suecia", "Suiza", "Uruguay", "Venezuela"));
    }

    /**
     * NIF (8 dígitos + letra), NIE (X/Y/Z + 7 dígitos + letra) o CIF (letra + 7 dígitos + control).
     */
    public static boolean IsValidNif(String nif) {
        if (nif == null)
            return false;
        // Trims and upper-cases first, so " 12345678z" is checked like "12345678Z".
        String s = nif.trim().toUpperCase(Locale.ROOT);

        // An NIE's leading X, Y or Z is replaced by 0, 1 or 2 so it passes the NIF check below;
        // for example, X1234567L becomes 01234567L, and 1234567 % 23 = 19, which is L.
        if (s.matches("[XYZ]\\d{7}[A-Z]"))
            s = "XYZ".indexOf(s.charAt(0)) + s.substring(1);
        if (s.matches("\\d{8}[A-Z]"))
            return LETRAS_NIF.charAt(Integer.parseInt(s.substring(0, 8)) % 23) == s.charAt(8);

        if (s.matches("[ABCDEFGHJNPQRSUVW]\\d{7}[0-9A-J]")) {
            int suma = 0;
            // Sums the seven digits after the letter; for odd positions, the doubled digit's own
            // digits are added, so 7 doubles to 14 and adds 1+4=5.
            for (int i = 1; i <= 7; i++) {
                int d = s.charAt(i) - '0';
                // Posiciones impares: se dobla y se suman sus cifras.
                suma += (i % 2 == 1) ? (d * 2) / 10 + (d * 2) % 10 : d;
            }
            // The control value brings the sum up to a multiple of 10, or is 0 when it already is
            // one; for example, sum 23 gives 7, which is letter G or digit 7.
            int control = (10 - suma % 10) % 10;
            char letra = "JABCDEFGHI".charAt(control);
            char digito = (char) ('0' + control);
            char c = s.charAt(8);
            // First letters N, P, Q, R, S or W need the letter form, A, B, E or H the digit form,
            // and any other accepted first letter allows either.
            if ("NPQRSW".indexOf(s.charAt(0)) >= 0)
                return c == letra;
            if ("ABEH".indexOf(s.charAt(0)) >= 0)
                return c == digito;
            return c == letra || c == digito;
        }
        return false;
    }

    /**
     * 5 dígitos con provincia 01..52.
     */
    public static boolean IsValidCP(String cp) {
        if (cp == null || !cp.matches("\\d{5}"))
            return false;
        // The first two digits are the province, so 00xxx and 53xxx to 99xxx are rejected.
        int provincia = Integer.parseInt(cp.substring(0, 2));
        return provincia >= 1 && provincia <= 52;
    }

    /**
     * Teléfono español: prefijo +34/0034 opcional y 9 cifras que empiezan por 6, 7, 8 o 9.
     */
    public static boolean IsValidPhoneNumber(String telefono) {
        // Only spaces are removed, so "+34 612 345 678" passes, but hyphens, dots or a 34 prefix
        // without + or 00 make it fail.
        return telefono != null && telefono.replace(" ", "").matches("(\\+34|0034)?[6789]\\d{8}");
    }

    public static boolean IsValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * "yyyy-MM-dd'T'HH:mm:ss" -> "dd/MM/yyyy HH:mm". Si no se puede leer devuelve el texto recibido.
     */
    public static String LocalDateString(String iso) {
        try {
            // Both formats use the default time zone, so the clock time is not shifted. Parsing is
            // lenient and ignores text after the seconds. Null or unreadable input is returned
            // unchanged.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(iso));
        } catch (Exception e) {
            return iso;
        }
    }
}
