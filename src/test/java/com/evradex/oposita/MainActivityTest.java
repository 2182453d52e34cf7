/*
 * Tests the home screen as the launcher starts it: abrir resolves the launch intent from the
 * package manager, so it also checks that MainActivity is the launcher activity, and each call
 * builds a fresh activity that reads the stored name. The tests cover the signed-out and signed-in
 * layouts, page flipping by arrows and swipes, the two social links, the play countdown, sign-out
 * with confirmation and the buttons that open Login, Settings and Ranking.
 */
package com.evradex.oposita;

import static com.evradex.oposita.Pruebas.esperar;
import static com.evradex.oposita.Pruebas.guardarNombre;
import static com.evradex.oposita.Pruebas.nombreGuardado;
import static com.evradex.oposita.Pruebas.siguiente;
import static com.evradex.oposita.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@SuppressWarnings("unchecked")
	static MainActivity abrir() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when no launcher activity is declared, and the next
		// line then fails with a NullPointerException; the cast fails if the launcher is some
		// other class.
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(lanzador.getComponent().getClassName());
		return (MainActivity) Robolectric.buildActivity(clase, lanzador).setup().get();
	}

	@Test
	public void launcherShowsSignedOutThenSignedInState() throws Exception {
		MainActivity a = abrir();
		assertEquals("Iniciar sesión", texto(a, R.id.btnJugar2));
		assertEquals("¡Regístrate!", texto(a, R.id.txtRegistrate));
		assertEquals(View.GONE, a.findViewById(R.id.imgRanking).getVisibility());

		// With a name stored, a newly opened home greets it and offers sign-out and the ranking
		// icon.
		guardarNombre("ana");
		a = abrir();
		assertEquals("¡Hola ana!", texto(a, R.id.txtBievenida));
		assertEquals("Cerrar sesión", texto(a, R.id.btnJugar2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgRanking).getVisibility());
	}

	/**
	 * Sends a down at desde and an up at hasta 100 ms later, both at y 50, so the flipper sees a
	 * horizontal drag of hasta minus desde pixels.
	 */
	static void deslizar(ViewFlipper vf, float desde, float hasta) {
		long t = SystemClock.uptimeMillis();
		vf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desde, 50, 0));
		vf.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, hasta, 50, 0));
	}

	@Test
	public void arrowsAndSwipesFlipPages() throws Exception {
		MainActivity a = abrir();
		ViewFlipper vf = a.findViewById(R.id.details);
		a.findViewById(R.id.imgDrch).performClick();
		assertEquals(1, vf.getDisplayedChild());
		a.findViewById(R.id.imgIzq).performClick();
		assertEquals(0, vf.getDisplayedChild());
		// A 50-pixel leftward drag from page 0 shows page 2, and the same drag rightward returns
		// to 0.
		deslizar(vf, 300, 250);
		assertEquals(2, vf.getDisplayedChild());
		deslizar(vf, 250, 300);
		assertEquals(0, vf.getDisplayedChild());
		// 15-pixel drags change nothing, so a swipe needs more than 15 pixels; 50 is enough.
		deslizar(vf, 300, 285);
		deslizar(vf, 285, 300);
		assertEquals(0, vf.getDisplayedChild());
	}

	@Test
	public void socialIconsOpenTheirPages() throws Exception {
		MainActivity a = abrir();
		// Each icon starts an ACTION_VIEW intent for its page.
		a.findViewById(R.id.imgTwitter).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://twitter.com/ExampleQuiz", i.getDataString());
		a.findViewById(R.id.imgFacebook).performClick();
		assertEquals("https://www.facebook.com/ExampleQuiz", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void playCountsDownAndStartsModeOne() throws Exception {
		MainActivity a = abrir();
		final List<String> cuenta = new ArrayList<String>();
		((TextView) a.findViewById(R.id.txtCuenta)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { cuenta.add(s.toString()); }
		});
		a.findViewById(R.id.btnJugar).performClick();
		esperar(2500);
		// Within 2.5 s of looper time the countdown shows 3, 2 and 1 in that order, then mode 1
		// starts and home finishes; subList ignores any later texts.
		assertEquals(Arrays.asList("3", "2", "1"), cuenta.subList(0, 3));
		assertEquals("1", siguiente(a, Juego.class).getStringExtra("OPCION"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginButtonOpensLoginOrAsksBeforeSigningOut() throws Exception {
		MainActivity a = abrir();
		a.findViewById(R.id.btnJugar2).performClick();
		siguiente(a, Login.class);

		guardarNombre("ana");
		a = abrir();
		a.findViewById(R.id.btnJugar2).performClick();
		// Signed in, the button asks for confirmation, and the negative button keeps the name.
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// esperar(0) runs whatever the click posted to the main looper before the check.
		esperar(0);
		assertEquals("ana", nombreGuardado());
		a.findViewById(R.id.btnJugar2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(0);
		// The positive button signs out by storing 0, not by removing the name, and this same
		// activity switches to the signed-out layout at once.
		assertEquals("0", nombreGuardado());
		assertEquals("Iniciar sesión", texto(a, R.id.btnJugar2));
		assertEquals(View.GONE, a.findViewById(R.id.imgRanking).getVisibility());
	}

	@Test
	public void registerSettingsAndRankingOpenTheirScreens() throws Exception {
		MainActivity a = abrir();
		a.findViewById(R.id.txtRegistrate).performClick();
		siguiente(a, Login.class);
		a = abrir();
		a.findViewById(R.id.btnJugar3).performClick();
		siguiente(a, Settings.class);
		guardarNombre("ana");
		a = abrir();
		a.findViewById(R.id.imgRanking).performClick();
		// The ranking icon passes the stored name as the nombre extra; the icon is shown only when
		// signed in, so the name is stored before this last abrir.
		assertEquals("ana", siguiente(a, Ranking.class).getStringExtra("nombre"));
	}
}
