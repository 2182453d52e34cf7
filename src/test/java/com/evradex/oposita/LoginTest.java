/*
 * Tests the sign-in and registration screen: enviar fills the four fields, presses the button and
 * waits until the progress bar is gone, which marks the end of the round trip to the ranking
 * server; registrar returns the message then shown in txtRegistro. The cases cover field checks,
 * taken names and e-mails, wrong and right passwords, being offline, the signed-in layout and the
 * device id. New names come from nombreNuevo because accounts made by one test stay on the server
 * for the rest.
 */
package com.evradex.oposita;

import static com.evradex.oposita.Pruebas.atras;
import static com.evradex.oposita.Pruebas.esperarA;
import static com.evradex.oposita.Pruebas.guardarNombre;
import static com.evradex.oposita.Pruebas.nombreGuardado;
import static com.evradex.oposita.Pruebas.nombreNuevo;
import static com.evradex.oposita.Pruebas.pedir;
import static com.evradex.oposita.Pruebas.siguiente;
import static com.evradex.oposita.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static void escribir(Login a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/**
	 * registro true first taps txtRegistro to switch the form to registration; both password
	 * fields and the e-mail are filled either way. esperarA polls for up to 15 s, so a form that
	 * fails before any request must also leave prbrLogin hidden.
	 */
	static Login enviar(boolean registro, String nombre, String password, String password2, String email) throws Exception {
		final Login a = Robolectric.buildActivity(Login.class).setup().get();
		if (registro) a.findViewById(R.id.txtRegistro).performClick();
		escribir(a, R.id.etxtnombre, nombre);
		escribir(a, R.id.etxtpassword, password);
		escribir(a, R.id.etxtPassword2, password2);
		escribir(a, R.id.etxtEmail, email);
		a.findViewById(R.id.btniniciar).performClick();
		esperarA(() -> a.findViewById(R.id.prbrLogin).getVisibility() == View.GONE);
		return a;
	}

	static String registrar(String nombre, String password, String password2, String email) throws Exception {
		return texto(enviar(true, nombre, password, password2, email), R.id.txtRegistro);
	}

	@Test
	public void registrationFormChecksItsFields() throws Exception {
		// Each case breaks one rule and reads back its message: empty fields, a 2-letter name (3
		// letters pass), a 5-letter password (8 letters pass), passwords that differ, a hyphen in
		// the name, and an e-mail without @.
		assertEquals("Faltan campos por cubrir", registrar("", "", "", ""));
		assertEquals("El nombre es demasiado corto", registrar("an", "secreto1", "secreto1", "an@ejemplo.es"));
		assertEquals("Contraseña demasiado corta", registrar("ana", "corta", "corta", "ana@ejemplo.es"));
		assertEquals("La contraseña no coincide", registrar("ana", "secreto1", "secreto2", "ana@ejemplo.es"));
		assertEquals("No se permiten espacios o caracteres especiales", registrar("ana-1", "secreto1", "secreto1", "ana@ejemplo.es"));
		assertEquals("El email no es valido", registrar("ana", "secreto1", "secreto1", "ana.ejemplo.es"));
	}

	@Test
	public void registrationKeepsTheNameAndRefusesTakenOnes() throws Exception {
		String nombre = nombreNuevo(), email = nombre + "@ejemplo.es";
		// A successful registration stores the name in the preferences, opens MainActivity and
		// finishes Login.
		Login a = enviar(true, nombre, "secreto1", "secreto1", email);
		assertEquals(nombre, nombreGuardado());
		siguiente(a, MainActivity.class);
		assertTrue(a.isFinishing());

		// 0 is what signing out stores (see MainActivityTest), so the next forms open signed out.
		guardarNombre("0");
		// The server answers 4 for a name already taken and 6 for an e-mail already used; the app
		// shows these as the two messages.
		assertEquals("El nombre de usuario ya existe", registrar(nombre, "secreto1", "secreto1", "otro" + email));
		assertEquals("Este correo ya tiene una cuenta", registrar(nombreNuevo(), "secreto1", "secreto1", email));
	}

	@Test
	public void signInKeepsTheNameOrSaysItIsWrong() throws Exception {
		String nombre = nombreNuevo();
		// The account is made directly on the server over HTTPS, which answers 5 on success, so
		// only sign-in goes through the screen below.
		assertEquals("5", pedir("https://ranking.example/registro.php", "registro=1&nombre=" + nombre + "&password=secreto1&email=" + nombre + "@ejemplo.es"));

		// A wrong password shows the error, leaves the button usable for another try and stores no
		// name.
		Login a = enviar(false, nombre, "secreto2", "", "");
		assertEquals("Contraseña o usuario incorrecto", texto(a, R.id.txtRegistro));
		assertTrue(a.findViewById(R.id.btniniciar).isClickable());
		assertNull(nombreGuardado());

		a = enviar(false, nombre, "secreto1", "", "");
		assertEquals(nombre, nombreGuardado());
		// The intent Login started is used to build a new MainActivity, to check that its greeting
		// uses the stored name.
		MainActivity inicio = Robolectric.buildActivity(MainActivity.class, siguiente(a, MainActivity.class)).setup().get();
		assertEquals("¡Hola " + nombre + "!", texto(inicio, R.id.txtBievenida));
	}

	@Test
	public void offlineSignInOnlyShowsTheToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the toast is the only effect checked.
		shadowOf(cm).setActiveNetworkInfo(null);
		enviar(false, "ana", "secreto1", "", "");
		assertEquals("Necesitas acceso a internet para poder iniciar sesión", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedInHidesTheFormAndBackReturnsHome() {
		guardarNombre("ana");
		// With a name stored, Login hides the form, and the back key returns home.
		Login a = Robolectric.buildActivity(Login.class).setup().get();
		for (int id : new int[] {R.id.btniniciar, R.id.etxtnombre, R.id.etxtpassword, R.id.txtRegistro}) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		atras(a);
	}

	@Test
	public void deviceIdIsMadeOnceAndKept() throws Exception {
		// Clears the cached static uniqueID by reflection so that Login.id has to produce the id
		// again; after the second clear the same value comes back, so it is kept somewhere other
		// than that field.
		Field enMemoria = Login.class.getDeclaredField("uniqueID");
		enMemoria.setAccessible(true);
		enMemoria.set(null, null);
		String id = Login.id(RuntimeEnvironment.getApplication());
		// fromString throws unless the id is a UUID string.
		UUID.fromString(id);
		enMemoria.set(null, null);
		assertEquals(id, Login.id(RuntimeEnvironment.getApplication()));
	}
}
