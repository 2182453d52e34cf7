/*
 * Checks the mode selection screen: each of the three shown buttons starts Juego with its mode, 1,
 * 3 or 4, and closes the screen, while btnJugarCR stays hidden and the back key returns home.
 */
package com.evradex.oposita;

import static com.evradex.oposita.Pruebas.atras;
import static com.evradex.oposita.Pruebas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeleccionTest {

	@Test
	public void visibleButtonsStartTheirModes() {
		int[] botones = {R.id.btnJugar15, R.id.btnJugar30, R.id.btnJugarC};
		String[] modos = {"1", "3", "4"};
		for (int n = 0; n < botones.length; n++) {
			// A new screen each round, because each click finishes the screen before it.
			Seleccion a = Robolectric.buildActivity(Seleccion.class).setup().get();
			assertEquals(View.GONE, a.findViewById(R.id.btnJugarCR).getVisibility());
			a.findViewById(botones[n]).performClick();
			assertEquals(modos[n], siguiente(a, Juego.class).getStringExtra("OPCION"));
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void backReturnsHome() {
		Seleccion a = Robolectric.buildActivity(Seleccion.class).setup().get();
		atras(a);
	}
}
