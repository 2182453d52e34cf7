/*
 * Tests the result screen that a game opens with its score as a string in the PUNTOS extra. Signed
 * out, it invites registration and its main button returns home. Signed in, the main button first
 * uploads the score and shows the server's reply, and only a second press returns home; after the
 * upload, share and the ranking link start their intents.
 */
package com.evradex.oposita;

import static com.evradex.oposita.Pruebas.atras;
import static com.evradex.oposita.Pruebas.esperarA;
import static com.evradex.oposita.Pruebas.guardarNombre;
import static com.evradex.oposita.Pruebas.nombreNuevo;
import static com.evradex.oposita.Pruebas.siguiente;
import static com.evradex.oposita.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultadoTest {

	/**
	 * The score is passed as a string and shown as it is.
	 */
	static Resultado resultado(String puntos) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Resultado.class).putExtra("PUNTOS", puntos);
		return Robolectric.buildActivity(Resultado.class, i).setup().get();
	}

	@Test
	public void signedOutInvitesToRegister() {
		Resultado a = resultado("245");
		assertEquals("245", texto(a, R.id.txtResultadofn));
		// Signed out, the message invites registration and txtRanking leads to Login.
		assertTrue(texto(a, R.id.txtMensaje).startsWith("Regístrate"));
		assertEquals(a.getString(R.string.Registro), texto(a, R.id.txtRanking));
		a.findViewById(R.id.txtRanking).performClick();
		siguiente(a, Login.class);

		a = resultado("245");
		assertEquals("Volver a jugar", texto(a, R.id.btnVJugar));
		// Signed out, the main button returns home and finishes.
		a.findViewById(R.id.btnVJugar).performClick();
		siguiente(a, MainActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void signedInUploadsTheScoreThenSharesAndOpensTheRanking() throws Exception {
		String nombre = nombreNuevo();
		guardarNombre(nombre);
		final Resultado a = resultado("245");
		// The first press uploads instead of leaving, and the button shows the uploading label
		// until the reply comes.
		a.findViewById(R.id.btnVJugar).performClick();
		assertEquals(a.getString(R.string.btn_subiendo), texto(a, R.id.btnVJugar));
		// Once the loading bar is gone, the message is the server's reply for 245: the score, the
		// best mark and its place.
		esperarA(() -> a.findViewById(R.id.prgBrCargando).getVisibility() == View.GONE);
		assertTrue(texto(a, R.id.txtMensaje).startsWith("Puntuación de 245 guardada. Tu mejor marca, 245, es la "));
		assertEquals("Volver a jugar", texto(a, R.id.btnVJugar));

		// After the upload, share sends text that ends with the player's ranking page, the same
		// page Ranking loads.
		a.findViewById(R.id.imgbtnShare).performClick();
		Intent compartir = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).endsWith("listado.php?nombre=" + nombre));
		// Now the button returns home, and the ranking link passes the name to Ranking.
		a.findViewById(R.id.btnVJugar).performClick();
		siguiente(a, MainActivity.class);
		a.findViewById(R.id.txtRanking).performClick();
		assertEquals(nombre, siguiente(a, Ranking.class).getStringExtra("nombre"));
	}

	@Test
	public void signedInUndoAndBackReturnHomeBeforeTheUpload() {
		guardarNombre("ana");
		Resultado a = resultado("10");
		// Before any upload, the share icon leads home instead of sharing, and the back key of a
		// fresh screen does too.
		a.findViewById(R.id.imgbtnShare).performClick();
		siguiente(a, MainActivity.class);
		atras(resultado("10"));
	}
}
