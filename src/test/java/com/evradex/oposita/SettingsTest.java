/*
 * Tests the settings screen against the Sonido and Vibracion preferences: it opens with the stored
 * choices, both on when nothing is stored; saving writes them, shows a toast and returns home,
 * while leaving by the back arrow or key writes nothing. One test then starts a game to check that
 * the saved choices silence it.
 */
package com.evradex.oposita;

import static com.evradex.oposita.Pruebas.atras;
import static com.evradex.oposita.Pruebas.preferencias;
import static com.evradex.oposita.Pruebas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static Settings ajustes() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	static boolean marcado(Settings a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void opensWithTheSavedChoices() {
		Settings a = ajustes();
		assertTrue(marcado(a, R.id.rdbSoundON) && marcado(a, R.id.rdbVibON));
		assertFalse(marcado(a, R.id.rdbSoundOFF) || marcado(a, R.id.rdbVibOFF));
		// Both keys are written as false before a new screen opens, which must then show them off.
		preferencias().edit().putBoolean("Sonido", false).putBoolean("Vibracion", false).commit();
		a = ajustes();
		assertTrue(marcado(a, R.id.rdbSoundOFF) && marcado(a, R.id.rdbVibOFF));
		assertFalse(marcado(a, R.id.rdbSoundON) || marcado(a, R.id.rdbVibON));
	}

	@Test
	public void savedChoicesSilenceTheGame() {
		Settings a = ajustes();
		// The two buttons of each pair exclude each other, checked after switching back and forth.
		a.findViewById(R.id.rdbVibOFF).performClick();
		assertFalse(marcado(a, R.id.rdbVibON));
		a.findViewById(R.id.rdbSoundOFF).performClick();
		a.findViewById(R.id.rdbSoundON).performClick();
		assertFalse(marcado(a, R.id.rdbSoundOFF));
		a.findViewById(R.id.rdbSoundOFF).performClick();
		assertFalse(marcado(a, R.id.rdbSoundON));
		a.findViewById(R.id.btnGuardar).performClick();
		assertEquals("Se han guardado los nuevos ajustes", ShadowToast.getTextOfLatestToast());
		siguiente(a, MainActivity.class);
		// getBoolean defaults to true here, so this passes only if both keys were stored as false.
		assertFalse(preferencias().getBoolean("Sonido", true) || preferencias().getBoolean("Vibracion", true));

		Juego juego = JuegoTest.jugar("1");
		// A wrong answer then neither vibrates nor plays mp2, and a right answer does not play
		// mp1.
		JuegoTest.boton(juego, false).performClick();
		assertFalse(shadowOf(juego.vibrator).isVibrating());
		assertFalse(juego.mp2.isPlaying());
		JuegoTest.boton(juego, true).performClick();
		assertFalse(juego.mp1.isPlaying());
	}

	@Test
	public void backArrowAndBackKeyLeaveWithoutSaving() {
		Settings a = ajustes();
		a.findViewById(R.id.rdbSoundOFF).performClick();
		a.findViewById(R.id.imgbtnAtras).performClick();
		siguiente(a, MainActivity.class);
		a = ajustes();
		a.findViewById(R.id.rdbVibOFF).performClick();
		atras(a);
		// contains checks that neither key was written at all, not merely that the values are
		// still true.
		assertFalse(preferencias().contains("Sonido") || preferencias().contains("Vibracion"));
	}
}
