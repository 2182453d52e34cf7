package com.evradex.oposita;

import static com.evradex.oposita.MainActivityTest.siguiente;
import static com.evradex.oposita.MainActivityTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultadoTest {

	static Resultado resultado(String puntos) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Resultado.class).putExtra("PUNTOS", puntos);
		return Robolectric.buildActivity(Resultado.class, i).setup().get();
	}

	@Test
	public void signedOutInvitesToRegister() {
		Resultado a = resultado("245");
		assertEquals("245", texto(a, R.id.txtResultadofn));
		assertTrue(texto(a, R.id.txtMensaje).startsWith("Regístrate"));
		assertEquals(a.getString(R.string.Registro), texto(a, R.id.txtRanking));
		a.findViewById(R.id.txtRanking).performClick();
		siguiente(a, Login.class);

		a = resultado("245");
		assertEquals("Volver a jugar", texto(a, R.id.btnVJugar));
		a.findViewById(R.id.btnVJugar).performClick();
		siguiente(a, MainActivity.class);
		assertTrue(a.isFinishing());
	}
}
