/*
 * Shared helpers for the Robolectric tests: the app's preferences file, a virtual clock driven on
 * the main looper, a polling wait for real network replies, checks on the next started activity,
 * the back key, view text, fresh user names and HTTP requests to the ranking server. The static
 * block runs the first time the class is used and blocks until the server answers, so every test
 * that uses these helpers starts with the server up.
 */
package com.evradex.oposita;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: the preferences, the clock, the started screens and the ranking server stand-in. */
final class Pruebas {

	/**
	 * Base address for the plain HTTP pages; sign-in and registration go over HTTPS instead.
	 */
	static final String SERVIDOR = "http://www.ranking.example/";

	static {
		// mvn test starts the stand-in beside the tests: they begin once it answers.
		try {
			pedir(SERVIDOR + "listado.php", null);
		} catch (Exception e) {
			// Wrapping makes class initialisation fail, which stops every test that uses these
			// helpers.
			throw new IllegalStateException(e);
		}
	}

	static SharedPreferences preferencias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
	}

	static void guardarNombre(String nombre) {
		// commit writes synchronously, so the next activity built reads the new name.
		preferencias().edit().putString("nombre", nombre).commit();
	}

	static String nombreGuardado() {
		return preferencias().getString("nombre", null);
	}

	static void esperar(long ms) {
		// idleFor moves the looper's clock forward and runs every message due in that time, so
		// timers and delayed posts fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the network work behind an AsyncTask has come back, 15 s at most. */
	static void esperarA(BooleanSupplier hecho) throws InterruptedException {
		// 300 rounds of 50 ms of real sleep give the 15 s limit; the idle after each sleep
		// delivers whatever the background work has posted back to the main looper.
		for (int n = 0; n < 300 && !hecho.getAsBoolean(); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a condition that turns true only in the last round still passes.
		if (!hecho.getAsBoolean()) throw new AssertionError("no answer from the ranking server");
	}

	static Intent siguiente(Activity a, Class<?> clase) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// checked only once; it gives null when nothing was started, and the next line then throws
		// a NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(clase.getName(), i.getComponent().getClassName());
		return i;
	}

	static void atras(Activity a) {
		// The key goes straight to onKeyDown, so this follows the activity's own back handling,
		// which must start MainActivity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		siguiente(a, MainActivity.class);
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A name no earlier run has registered with the stand-in. */
	static String nombreNuevo() {
		// nanoTime in base 36 after a j gives a short name of letters and digits, which passes the
		// registration rule against special characters.
		return "j" + Long.toString(System.nanoTime(), 36);
	}

	/** Asks the stand-in, as the app's server would be asked; waits for it to have started. */
	static String pedir(String url, String formulario) throws Exception {
		// Only ConnectException is retried, 100 ms apart, and the 101st failure is rethrown,
		// giving the server about 10 s to start; other errors, such as an HTTP error status from
		// getInputStream, fail at once.
		for (int intento = 0; ; intento++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				if (formulario != null) {
					c.setDoOutput(true);
					// Setting doOutput makes the request a POST; the form string is sent as it is,
					// in ISO-8859-1.
					c.getOutputStream().write(formulario.getBytes(StandardCharsets.ISO_8859_1));
				}
				try (InputStream in = c.getInputStream()) {
					// The reply is read as UTF-8, the charset the server answers in.
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (java.net.ConnectException e) {
				if (intento == 100) throw e;
				Thread.sleep(100);
			}
		}
	}
}
