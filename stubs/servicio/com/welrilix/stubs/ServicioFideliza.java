// Sustituto local del servicio web de fidelización (el real no está disponible aquí).
// Carga un archivo JSON de datos, guarda todos los cambios en memoria y responde cada acción a partir de ese estado.
package com.welrilix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServicioFideliza {

    private static final String SEPARADOR = "$DATA$";
    private static final String[] CLAVES_PLATAFORMA = { "Id", "Nombre", "Suscripcion", "Color", "PermiteFidelizar", "PlazoFidelizar",
            "PermiteInvitar", "PermiteTraspasos", "RecompensaAnfitrion", "RecompensaInvitado", "URLAltaClientes" };
    private static final Object[] VALORES = { "ValorString", "", "ValorDateTime", "", "ValorNumber", 0, "ValorBoolean", false };
    private static final Set<String> CON_TOKEN = Set.of("/ficlientes/perfil", "/ficlientes/updateperfil", "/fibonos/todos", "/fibonos/bono",
            "/fimovimientos/todos", "/fimovimientos/id", "/fitarjetas/gettarjeta", "/fitarjetas/traspasopuntos", "/fitarjetas/ong", "/fitarjetas/fidelizar");

    private final JSONObject _datos;
    private final HttpServer _servidor;
    private final Map<String, JSONObject> _tokens = new HashMap<>();
    private final List<String> _urls = new ArrayList<>();
    private final SecureRandom _azar = new SecureRandom();

    private ServicioFideliza(JSONObject datos, int puerto) throws IOException, JSONException {
        _datos = datos;
        // Fecha null: el código se emite el día en que arranca el servicio
        for (JSONObject c : objetos(datos, "Codigos"))
            if (c.isNull("Fecha")) c.put("Fecha", LocalDate.now().toString());
        _servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        _servidor.createContext("/", this::atender);
        _servidor.start();
    }

    public static ServicioFideliza iniciar(String archivoDatos, int puerto) throws IOException, JSONException {
        return new ServicioFideliza(new JSONObject(Files.readString(Path.of(archivoDatos))), puerto);
    }

    public void parar() {
        _servidor.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        iniciar(args[0], puerto);
        System.out.println("ServicioFideliza escuchando en http://localhost:" + puerto);
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
            JSONObject cuerpo = new JSONObject();
            if ("POST".equals(ex.getRequestMethod())) {
                String b = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                if (!b.isBlank()) cuerpo = new JSONObject(b);
            }
            String base = "http://localhost:" + _servidor.getAddress().getPort();
            if (ruta.startsWith("/alta/")) {
                if (plataforma(entero(ruta.substring(6))) == null) enviar(ex, 404, "text/plain", "Plataforma desconocida.");
                else redirigir(ex, base + "/registro/alta?token=" + azar());
            } else if (ruta.equals("/registro/alta")) {
                enviar(ex, 200, "text/plain", "Alta de clientes (servicio local).");
            } else if (ruta.startsWith("/s/")) {
                int n = entero(ruta.substring(3));
                if (n < 1 || n > _urls.size()) enviar(ex, 404, "text/plain", "Dirección desconocida.");
                else redirigir(ex, _urls.get(n - 1));
            } else if (ruta.equals("/acortador")) {
                _urls.add(cuerpo.getString("longUrl"));
                enviar(ex, 200, "application/json", new JSONObject().put("kind", "urlshortener#url")
                        .put("id", base + "/s/" + _urls.size()).put("longUrl", cuerpo.getString("longUrl")).toString());
            } else {
                JSONObject r = accion(ruta, q, cuerpo);
                enviar(ex, r == null ? 404 : 200, "application/json", (r == null ? fallo("Acción desconocida: " + ruta) : r).toString());
            }
        } catch (Exception e) {
            try {
                enviar(ex, 400, "application/json", fallo(e.toString()).toString());
            } catch (JSONException je) {
                enviar(ex, 500, "text/plain", e.toString());
            }
        }
    }

    private JSONObject accion(String ruta, Map<String, String> q, JSONObject c) throws Exception {
        switch (ruta) {
            case "/firegistro/plataformas": {
                JSONArray r = new JSONArray();
                for (JSONObject p : objetos(_datos, "Plataformas")) r.put(new JSONObject().put("Id", p.getInt("Id")).put("Nombre", p.getString("Nombre")));
                return ok(r, "");
            }
            case "/firegistro/buscar": {
                String campo = new String[] { "Telefono", "Nif", "Email" }[entero(q.get("tipo"))];
                JSONArray r = new JSONArray();
                for (JSONObject t : tarjetas(entero(q.get("plataforma"))))
                    if (igual(cuenta(t).optString(campo), q.get("valor")))
                        r.put(new JSONObject().put("Id", t.getInt("Id")).put("Numero", t.getString("Numero"))
                                .put("Descripcion", t.optString("Descripcion")).put("IdPlataforma", t.getInt("IdPlataforma")));
                return ok(r, "");
            }
            case "/fitarjetas/validar": {
                JSONObject t = porNumero(q.get("tarjeta"));
                if (t != null && plataforma(t).getString("Suscripcion").equals(q.get("suscripcion")) && t.getString("Usuario").equals(q.get("usuario"))) {
                    if (t.getString("Password").equals(q.get("pwd"))) return identidad(t, "");
                    String anterior = t.optString("PasswordAnterior");
                    if (!anterior.isEmpty() && anterior.equals(q.get("pwd")))
                        return sobre(false, 1002, "La contraseña de la tarjeta ha cambiado.", JSONObject.NULL, estado(t));
                }
                return fallo("Los datos de la tarjeta no son válidos.");
            }
            case "/pushdevices/anular": {
                String[] cred = new String(Base64.getMimeDecoder().decode(c.getString("token")), UTF_8).split("\\|", -1);
                JSONObject d = c.optJSONObject("data") == null ? new JSONObject() : c.optJSONObject("data");
                String num = d.optString("tarjeta");
                for (JSONObject t : objetos(_datos, "Tarjetas"))
                    if (cred.length == 3 && plataforma(t).getString("Suscripcion").equals(cred[0]) && t.getString("Usuario").equals(cred[1])
                            && t.getString("Password").equals(cred[2]) && (num.isEmpty() || num.equals(t.getString("Numero")) || num.equals("" + t.getInt("Id")))) {
                        JSONArray disp = lista(t, "Dispositivos");
                        for (int i = disp.length() - 1; i >= 0; i--)
                            if (disp.getString(i).equals(d.optString("device"))) disp.remove(i);
                        return ok(JSONObject.NULL, "Dispositivo anulado.");
                    }
                return fallo("Credenciales no válidas.");
            }
            case "/pushdevices/lista": { // solo para pruebas: registros que quedan en una tarjeta
                JSONObject t = porNumero(q.get("tarjeta"));
                return t == null ? fallo("Tarjeta desconocida.") : ok(lista(t, "Dispositivos"), "");
            }
            case "/ficlientes/sectoresperfilestodos": {
                JSONObject p = plataforma(entero(q.get("plataforma")));
                if (p == null) return sobre(false, 1010, "Plataforma desconocida.", JSONObject.NULL, "");
                JSONObject perfiles = new JSONObject().put("Cuenta", opciones(p, "Cuenta", null)).put("Contacto", opciones(p, "Contacto", null));
                return ok(new JSONObject().put("Sectores", lista(_datos, "Sectores")).put("Perfiles", perfiles)
                        .put("CondicionesLegales", p.optString("CondicionesLegales")).put("DatosCondiciones", objeto(p, "DatosCondiciones")), "");
            }
            case "/ficlientes/newperfil":
                return nuevoPerfil(plataforma(entero(q.get("plataforma"))), objeto(c, "Cuenta"), objeto(c, "Contacto"));
        }
        if (!CON_TOKEN.contains(ruta)) return null;
        JSONObject t = _tokens.get(q.containsKey("token") ? q.get("token") : c.optString("token", c.optString("Token")));
        if (t == null) return fallo("La sesión no es válida, vuelva a validar la tarjeta.");
        JSONObject p = plataforma(t);
        String texto = p.getString("TextoRecompensa");
        switch (ruta) {
            case "/ficlientes/perfil": {
                JSONObject cl = cliente(t);
                JSONObject cu = new JSONObject(cl.getJSONObject("Cuenta").toString()).put("Perfiles", opciones(p, "Cuenta", cl.getJSONObject("Cuenta")));
                JSONObject co = new JSONObject(cl.getJSONObject("Contacto").toString()).put("Perfiles", opciones(p, "Contacto", cl.getJSONObject("Contacto")));
                return ok(new JSONObject().put("Cuenta", cu).put("Contacto", co), "");
            }
            case "/ficlientes/updateperfil": {
                for (String parte : new String[] { "Cuenta", "Contacto" }) {
                    JSONObject nuevo = objeto(c, parte), viejo = cliente(t).getJSONObject(parte);
                    copiar(nuevo, viejo, "Perfiles", "Id");
                    JSONArray valores = lista(viejo, "Perfiles");
                    for (JSONObject v : objetos(nuevo, "Perfiles")) {
                        JSONObject o = porId(valores, v.getInt("Id"));
                        if (o == null) valores.put(o = new JSONObject());
                        copiar(v, o);
                    }
                }
                return ok(JSONObject.NULL, "Perfil actualizado.");
            }
            case "/fibonos/todos":
                return ok(lista(t, "Bonos"), "");
            case "/fibonos/bono": {
                JSONObject b = porId(lista(t, "Bonos"), entero(q.get("id")));
                return b == null ? fallo("Bono no encontrado.") : ok(b, "");
            }
            case "/fimovimientos/todos":
                return ok(lista(t, "Movimientos"), "");
            case "/fimovimientos/id": {
                JSONObject m = porId(lista(t, "Movimientos"), entero(q.get("id")));
                return m == null ? fallo("Movimiento no encontrado.") : ok(m, "");
            }
            case "/fitarjetas/gettarjeta": {
                int tipo = entero(q.get("tipobusqueda"));
                String campo = new String[] { "Numero", "Telefono", "Nif", "Email" }[tipo];
                JSONArray r = new JSONArray();
                for (JSONObject o : tarjetas(p.getInt("Id")))
                    if (igual(tipo == 0 ? o.getString("Numero") : cuenta(o).optString(campo), q.get("valor"))) r.put(nombreNumero(o));
                return ok(r, "");
            }
            case "/fitarjetas/traspasopuntos": {
                int n = c.optInt("recompensa");
                JSONObject d = porNumero(c.optString("destino"));
                if (!t.getString("Numero").equals(c.optString("origen"))) return fallo("La tarjeta de origen no es la suya.");
                if (d == null || d.getInt("IdPlataforma") != p.getInt("Id")) return fallo("La tarjeta de destino no existe.");
                if (n <= 0 || n > t.getDouble("Puntos")) return fallo("La cantidad de " + texto + " no es válida.");
                t.put("Puntos", t.getDouble("Puntos") - n);
                d.put("Puntos", d.getDouble("Puntos") + n);
                return ok(new JSONObject().put("Puntos", t.getDouble("Puntos")), "Se han enviado " + n + " " + texto + " a " + titular(d) + ".");
            }
            case "/fitarjetas/ong": {
                JSONArray r = new JSONArray();
                for (JSONObject o : tarjetas(p.getInt("Id")))
                    if (o.optBoolean("ONG")) r.put(nombreNumero(o));
                return ok(r, "");
            }
            default: { // /fitarjetas/fidelizar
                JSONObject cod = null;
                for (JSONObject o : objetos(_datos, "Codigos"))
                    if (o.getString("Codigo").equalsIgnoreCase(q.get("codigo")) && o.getInt("IdPlataforma") == p.getInt("Id")) cod = o;
                if (cod == null) return fallo("Código no válido.");
                if (cod.optBoolean("Usado")) return fallo("Este código ya ha sido utilizado.");
                if (LocalDate.now().isAfter(LocalDate.parse(cod.getString("Fecha")).plusDays(p.optInt("PlazoFidelizar")))) return fallo("El código ha caducado.");
                cod.put("Usado", true);
                t.put("Puntos", t.getDouble("Puntos") + cod.getDouble("Puntos"));
                return ok(new JSONObject().put("Puntos", cod.getDouble("Puntos")), "Se han añadido " + cod.getInt("Puntos") + " " + texto + ".");
            }
        }
    }

    private JSONObject nuevoPerfil(JSONObject p, JSONObject cu, JSONObject co) throws Exception {
        if (p == null) return sobre(false, 1010, "Plataforma desconocida.", JSONObject.NULL, "");
        for (JSONObject cl : objetos(_datos, "Clientes"))
            if (!cu.optString("Nif").isBlank() && igual(cl.getJSONObject("Cuenta").optString("Nif"), cu.optString("Nif")))
                return sobre(false, 1011, "El NIF ya está registrado.", JSONObject.NULL, "");
        String e1 = cu.optString("Email"), e2 = co.optString("Email");
        if ((e1 + e2).isEmpty() || !emailValido(e1) || !emailValido(e2))
            return sobre(false, 1012, "El correo electrónico no es válido.", JSONObject.NULL, "");
        int id = siguiente("Clientes"), idTarjeta = siguiente("Tarjetas");
        cu.put("Id", id);
        co.put("Id", id).put("Principal", true);
        lista(_datos, "Clientes").put(new JSONObject().put("Id", id).put("Cuenta", cu).put("Contacto", co));
        String numero;
        do numero = "4" + String.format("%015d", Math.floorMod(_azar.nextLong(), 1000000000000000L)); while (porNumero(numero) != null);
        JSONObject t = new JSONObject().put("Id", idTarjeta).put("Numero", numero).put("IdPlataforma", p.getInt("Id")).put("IdCliente", id)
                .put("Descripcion", cu.optString("Nombre")).put("Usuario", "cliente" + idTarjeta).put("Password", String.format("%06d", _azar.nextInt(1000000)))
                .put("Puntos", 0).put("CodigoReferencia", "REF" + idTarjeta);
        lista(_datos, "Tarjetas").put(t);
        return identidad(t, estado(t));
    }

    // Respuesta de validar: nuevo token recordado -> tarjeta
    private JSONObject identidad(JSONObject t, String data) throws JSONException {
        JSONObject p = plataforma(t), pl = new JSONObject();
        for (String k : CLAVES_PLATAFORMA) pl.put(k, p.has(k) ? p.get(k) : "");
        String token = azar();
        _tokens.put(token, t);
        JSONObject r = new JSONObject().put("Token", token).put("Id", t.getInt("Id")).put("Usuario", t.getString("Usuario")).put("Nombre", titular(t))
                .put("TextoRecompensa", p.getString("TextoRecompensa")).put("Puntos", t.getDouble("Puntos")).put("CodigoReferencia", t.optString("CodigoReferencia"))
                .put("Plataforma", pl).put("Asociados", lista(p, "Asociados"));
        return sobre(true, 0, "", r, data);
    }

    private String estado(JSONObject t) throws Exception {
        String s = plataforma(t).getString("Suscripcion") + SEPARADOR + t.getString("Usuario") + SEPARADOR + t.getString("Password") + SEPARADOR + t.getString("Numero");
        return cifrar(_datos.getString("RijndaelKey"), s);
    }

    // Opciones de perfil de la plataforma con los valores guardados en 'perfil' (o vacíos)
    private JSONArray opciones(JSONObject p, String parte, JSONObject perfil) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject o : objetos(objeto(p, "Perfiles"), parte)) {
            JSONObject v = perfil == null ? null : porId(lista(perfil, "Perfiles"), o.getInt("Id"));
            JSONObject n = new JSONObject().put("Id", o.getInt("Id")).put("IdPerfil", o.optInt("IdPerfil")).put("Nombre", o.getString("Nombre"))
                    .put("Tipo", o.getInt("Tipo")).put("Defaults", lista(o, "Defaults"));
            for (int i = 0; i < VALORES.length; i += 2) {
                String k = (String) VALORES[i];
                n.put(k, v != null && v.has(k) ? v.get(k) : VALORES[i + 1]);
            }
            r.put(n);
        }
        return r;
    }

    public static String cifrar(String clave, String texto) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cifrador(clave, Cipher.ENCRYPT_MODE).doFinal(texto.getBytes(UTF_8)));
    }

    public static String descifrar(String clave, String base64) throws GeneralSecurityException {
        return new String(cifrador(clave, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64)), UTF_8);
    }

    private static Cipher cifrador(String clave, int modo) throws GeneralSecurityException {
        byte[] k = clave.getBytes(UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(modo, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(k), "AES"), new IvParameterSpec(MessageDigest.getInstance("MD5").digest(k)));
        return c;
    }

    // Ayudantes de datos

    private JSONObject plataforma(int id) throws JSONException {
        for (JSONObject p : objetos(_datos, "Plataformas"))
            if (p.getInt("Id") == id) return p;
        return null;
    }

    private JSONObject plataforma(JSONObject tarjeta) throws JSONException {
        return plataforma(tarjeta.getInt("IdPlataforma"));
    }

    private JSONObject cliente(JSONObject tarjeta) throws JSONException {
        return porId(lista(_datos, "Clientes"), tarjeta.getInt("IdCliente"));
    }

    private JSONObject cuenta(JSONObject tarjeta) throws JSONException {
        return cliente(tarjeta).getJSONObject("Cuenta");
    }

    private String titular(JSONObject tarjeta) throws JSONException {
        return cuenta(tarjeta).optString("Nombre");
    }

    private JSONObject nombreNumero(JSONObject tarjeta) throws JSONException {
        return new JSONObject().put("Nombre", titular(tarjeta)).put("Numero", tarjeta.getString("Numero"));
    }

    private List<JSONObject> tarjetas(int idPlataforma) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject t : objetos(_datos, "Tarjetas"))
            if (t.getInt("IdPlataforma") == idPlataforma) r.add(t);
        return r;
    }

    private JSONObject porNumero(String numero) throws JSONException {
        for (JSONObject t : objetos(_datos, "Tarjetas"))
            if (t.getString("Numero").equals(numero)) return t;
        return null;
    }

    private int siguiente(String clave) throws JSONException {
        int max = 0;
        for (JSONObject o : objetos(_datos, clave)) max = Math.max(max, o.getInt("Id"));
        return max + 1;
    }

    private static JSONObject porId(JSONArray a, int id) throws JSONException {
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).optInt("Id") == id) return a.getJSONObject(i);
        return null;
    }

    private static List<JSONObject> objetos(JSONObject o, String clave) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = lista(o, clave);
        for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
        return r;
    }

    // Lista de 'o' en 'clave'; la crea vacía si falta
    private static JSONArray lista(JSONObject o, String clave) throws JSONException {
        if (o.optJSONArray(clave) == null) o.put(clave, new JSONArray());
        return o.getJSONArray(clave);
    }

    private static JSONObject objeto(JSONObject o, String clave) throws JSONException {
        if (o.optJSONObject(clave) == null) o.put(clave, new JSONObject());
        return o.getJSONObject(clave);
    }

    private static void copiar(JSONObject de, JSONObject a, String... salvo) throws JSONException {
        for (Iterator<String> it = de.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!List.of(salvo).contains(k)) a.put(k, de.get(k));
        }
    }

    private static boolean igual(String a, String b) {
        return b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private static boolean emailValido(String e) {
        return e.isEmpty() || e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static int entero(String s) {
        return s == null ? -1 : Integer.parseInt(s.trim());
    }

    private String azar() {
        byte[] b = new byte[16];
        _azar.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static JSONObject sobre(boolean exito, int codigo, String mensaje, Object respuesta, String data) throws JSONException {
        return new JSONObject().put("success", exito).put("code", codigo).put("message", mensaje).put("response", respuesta).put("data", data);
    }

    private static JSONObject ok(Object respuesta, String mensaje) throws JSONException {
        return sobre(true, 0, mensaje, respuesta, "");
    }

    private static JSONObject fallo(String mensaje) throws JSONException {
        return sobre(false, 1001, mensaje, JSONObject.NULL, "");
    }

    // HTTP

    private static Map<String, String> parametros(String crudo) {
        Map<String, String> m = new HashMap<>();
        if (crudo != null)
            for (String par : crudo.split("&")) {
                if (par.isEmpty()) continue;
                int i = par.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), UTF_8));
            }
        return m;
    }

    private static void enviar(HttpExchange ex, int codigo, String tipo, String texto) throws IOException {
        byte[] b = texto.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void redirigir(HttpExchange ex, String url) throws IOException {
        ex.getResponseHeaders().set("Location", url);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }
}
