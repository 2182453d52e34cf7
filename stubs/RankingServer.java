/*
 * Stand-in for the ranking and sign-in web server that Login, Resultado and Ranking call
 * (registro.php, prueba.php, listado.php). It is not the real server: it keeps accounts and
 * scores in memory only, and listens on port 80 of this machine, and on port 443 (HTTPS) for
 * sign-in and registration, with the key and self-signed certificate that the build makes in
 * target/ranking.p12. Start it with "java stubs/RankingServer.java [keystore]"; stubs/hosts maps
 * the server's host names to this machine.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RankingServer {

	static class Cuenta {
		String email, password, dispositivo;
	}

	static final Map<String, Cuenta> cuentas = new HashMap<>();
	static final Map<String, Integer> mejores = new HashMap<>();

	static final char[] CLAVE = "oposita".toCharArray();

	public static void main(String[] args) throws Exception {
		HttpsServer seguro = HttpsServer.create(new InetSocketAddress(443), 0);
		seguro.setHttpsConfigurator(new HttpsConfigurator(ssl(args.length > 0 ? args[0] : "target/ranking.p12")));
		seguro.createContext("/registro.php", ex -> responder(ex, "text/plain", registro(campos(ex))));
		seguro.start();
		HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/prueba.php", ex -> responder(ex, "text/plain", prueba(campos(ex))));
		server.createContext("/listado.php", ex -> responder(ex, "text/html", listado(campos(ex).get("nombre"))));
		server.start();
		System.out.println("RankingServer escuchando en los puertos 443 (registro.php) y 80");
	}

	// TLS con la clave y el certificado del almacén PKCS12 (contraseña "oposita").
	static SSLContext ssl(String almacen) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(almacen)) {
			ks.load(in, CLAVE);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, CLAVE);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	// "1" registra: 4 nombre en uso, 6 correo en uso, 5 registrado. "0" inicia sesión: 2 correcto, 1 incorrecto.
	static String registro(Map<String, String> c) {
		String nombre = c.getOrDefault("nombre", ""), email = c.getOrDefault("email", "");
		if ("1".equals(c.get("registro"))) {
			if (cuentas.containsKey(nombre)) return "4";
			for (Cuenta cuenta : cuentas.values()) {
				if (cuenta.email.equalsIgnoreCase(email)) return "6";
			}
			Cuenta cuenta = new Cuenta();
			cuenta.email = email;
			cuenta.password = c.getOrDefault("password", "");
			cuenta.dispositivo = c.get("id_dispositivo");
			cuentas.put(nombre, cuenta);
			return "5";
		}
		Cuenta cuenta = cuentas.get(nombre);
		return cuenta != null && cuenta.password.equals(c.get("password")) ? "2" : "1";
	}

	// Guarda la puntuación y responde con ella y con el puesto de la mejor del jugador.
	static String prueba(Map<String, String> c) {
		String nombre = c.get("nombre");
		int puntos = Integer.parseInt(c.get("puntos"));
		mejores.merge(nombre, puntos, Math::max);
		List<String> orden = ordenados();
		return "Puntuación de " + puntos + " guardada. Tu mejor marca, " + mejores.get(nombre) + ", es la "
				+ (orden.indexOf(nombre) + 1) + "ª de " + orden.size();
	}

	static String listado(String nombre) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Ranking</title></head><body><h1>Ranking</h1><ol>");
		for (String jugador : ordenados()) {
			String fila = escapar(jugador) + ": " + mejores.get(jugador);
			html.append("<li>").append(jugador.equals(nombre) ? "<mark>" + fila + "</mark>" : fila).append("</li>");
		}
		return html.append("</ol></body></html>").toString();
	}

	static List<String> ordenados() {
		List<String> orden = new ArrayList<>(mejores.keySet());
		orden.sort((a, b) -> mejores.get(b) - mejores.get(a));
		return orden;
	}

	static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// Campos de la consulta y, en un POST, del formulario (el cliente de Apache los manda en ISO-8859-1).
	static Map<String, String> campos(HttpExchange ex) throws IOException {
		Map<String, String> c = new HashMap<>();
		leer(c, ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		if ("POST".equals(ex.getRequestMethod())) {
			leer(c, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
		}
		return c;
	}

	static void leer(Map<String, String> c, String datos, Charset codificacion) {
		if (datos == null || datos.isEmpty()) return;
		for (String par : datos.split("&")) {
			String[] kv = par.split("=", 2);
			c.put(URLDecoder.decode(kv[0], codificacion), kv.length > 1 ? URLDecoder.decode(kv[1], codificacion) : "");
		}
	}

	static void responder(HttpExchange ex, String tipo, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
