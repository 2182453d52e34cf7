/*
 * Drives the quiz screen under Robolectric: jugar starts Juego with a mode in the OPCION extra,
 * respuestas reads the on-screen question's answers back from the game's own SQLite database, and
 * boton matches those texts against the four option buttons to find a right or wrong one to click.
 * The tests then check the counter, the score, the penalty, vibration, sound, the hand-off to
 * Resultado and the back key. They advance the main looper's clock with esperar so that timed
 * steps run, such as the 2600 ms the game takes before it shows the next question.
 */
package com.evradex.oposita;

import static com.evradex.oposita.Pruebas.atras;
import static com.evradex.oposita.Pruebas.esperar;
import static com.evradex.oposita.Pruebas.preferencias;
import static com.evradex.oposita.Pruebas.siguiente;
import static com.evradex.oposita.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class JuegoTest {

	/**
	 * The four answer buttons; every lookup scans all of them in this order.
	 */
	static final int[] BOTONES = {R.id.btnOpcion1, R.id.btnOpcion2, R.id.btnOpcion3, R.id.btnOpcion4};

	/**
	 * Every media data source is given a 300 ms duration and no preparation delay, so the game's
	 * sounds prepare at once and can be seen playing right after a click.
	 */
	static Juego jugar(String opcion) {
		// The host's part: it knows the app's sounds.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(300, 0));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Juego.class).putExtra("OPCION", opcion);
		return Robolectric.buildActivity(Juego.class, i).setup().get();
	}

	// The answers of the question on screen, read from the game's database: the right one first.
	static Set<String> respuestas(Juego a, int correcta) {
		// Opens the database file by the same name the app uses, so the answers come from the same
		// data the game drew its question from.
		SQLiteDatabase bd = new oposSQL(a, "bdopos.sql", null, 6).getReadableDatabase();
		// Joins answers to their question by its text, so this relies on question texts being
		// unique: two questions with the same wording would mix their answers. The correcta flag
		// is passed as the string 1 or 0.
		Cursor c = bd.rawQuery("SELECT r.respuesta FROM respuestas r, preguntas p WHERE r.id_pregunta = p.id_pregunta"
				+ " AND p.pregunta = ? AND r.correcta = ?", new String[] {texto(a, R.id.txtPregunta), String.valueOf(correcta)});
		// A set, so duplicate answer texts collapse; callers only need membership.
		Set<String> textos = new HashSet<String>();
		while (c.moveToNext()) textos.add(c.getString(0));
		c.close();
		bd.close();
		return textos;
	}

	/**
	 * Returns the first button in BOTONES order whose text is a right (correcta true) or wrong
	 * answer. Throws when none matches, for example after the screen has moved to another
	 * question.
	 */
	static Button boton(Juego a, boolean correcta) {
		Set<String> buscadas = respuestas(a, correcta ? 1 : 0);
		for (int id : BOTONES) {
			Button b = a.findViewById(id);
			if (buscadas.contains(b.getText().toString())) return b;
		}
		throw new AssertionError("no answer of the question on screen");
	}

	/**
	 * The score is shown as a plain integer and can be negative, such as -100 after a wrong
	 * answer, which parseInt accepts.
	 */
	static int puntos(Juego a) {
		return Integer.parseInt(texto(a, R.id.txtPuntuacion));
	}

	/**
	 * Each right answer is followed by 2600 ms of looper time, the gap the first test shows is
	 * needed before the next question and counter appear.
	 */
	static void acertar(Juego a, int veces) {
		for (int n = 0; n < veces; n++) {
			boton(a, true).performClick();
			esperar(2600);
		}
	}

	@Test
	public void modeOneAsksScoresAndPenalises() {
		Juego a = jugar("1");
		// Mode 1 has 15 questions, going by the counter.
		assertEquals("1/15", texto(a, R.id.txtContador));
		Set<String> mostradas = new HashSet<String>();
		for (int id : BOTONES) mostradas.add(texto(a, id));
		Set<String> todas = respuestas(a, 0);
		// Each question has exactly three wrong answers in the database, and with the right one
		// they fill the four buttons.
		assertEquals(3, todas.size());
		todas.addAll(respuestas(a, 1));
		assertEquals(todas, mostradas);

		// A second passes first, so crono2 has ticked before the right answer below is scored.
		esperar(1000);
		Button mal = boton(a, false);
		mal.performClick();
		// A wrong answer takes 100 points from zero and disables only that button.
		assertEquals(-100, puntos(a));
		assertFalse(mal.isClickable());
		assertEquals(200, shadowOf(a.vibrator).getMilliseconds());

		String pregunta = texto(a, R.id.txtPregunta);
		// A right answer scores the seconds left plus one: if crono2 reads 14 here, the score goes
		// from -100 to -85.
		int quedan = a.crono2 + 1;
		boton(a, true).performClick();
		assertEquals(-100 + quedan, puntos(a));
		// mp1 is the right-answer sound, so sound is on when nothing is stored.
		assertTrue(a.mp1.isPlaying());
		esperar(2600);
		assertEquals("2/15", texto(a, R.id.txtContador));
		assertFalse(pregunta.equals(texto(a, R.id.txtPregunta)));
		// The new question's buttons are clickable again, so the earlier disabling does not carry
		// over.
		assertTrue(boton(a, false).isClickable());

		// After 16 s with no answer, a right answer leaves the score as it was.
		esperar(16000);
		int antes = puntos(a);
		boton(a, true).performClick();
		assertEquals(antes, puntos(a));
		esperar(2600);

		// The first two questions are done, so these 12 answers cover questions 3 to 14 and no
		// result screen opens yet; the 15th right answer passes the shown score to Resultado as
		// PUNTOS.
		acertar(a, 12);
		assertNull(shadowOf(a).getNextStartedActivity());
		acertar(a, 1);
		assertEquals(texto(a, R.id.txtPuntuacion), siguiente(a, Resultado.class).getStringExtra("PUNTOS"));
		assertTrue(a.isFinishing());
		// The ended game loads no further question, and its clock stays stopped.
		assertEquals("15/15", texto(a, R.id.txtContador));
		// crono2 unchanged a second later shows that the clock stopped when the game ended.
		int crono = a.crono2;
		esperar(1000);
		assertEquals(crono, a.crono2);
	}

	@Test
	public void modeThreeEndsAfterTwentyFiveRightAnswers() {
		Juego a = jugar("3");
		// 24 right answers reach the last question, 25/25; the 25th right answer opens Resultado.
		acertar(a, 24);
		assertEquals("25/25", texto(a, R.id.txtContador));
		assertNull(shadowOf(a).getNextStartedActivity());
		acertar(a, 1);
		siguiente(a, Resultado.class);
	}

	@Test
	public void modeTwoEndsWhenItsSharedClockRunsOut() {
		Juego a = jugar("2");
		// Mode 2 hides the question counter and runs one clock for the whole game.
		assertEquals(View.GONE, a.findViewById(R.id.txtContador).getVisibility());
		esperar(600);
		boton(a, true).performClick();
		// After 600 ms a right answer scores 1 here, not the seconds-left score of mode 1.
		assertEquals(1, puntos(a));
		esperar(2600);
		// The game is still running at 3200 ms of looper time and has ended by 4200 ms, so this
		// mode's clock runs out in between and Resultado gets the score 1.
		assertNull(shadowOf(a).getNextStartedActivity());
		esperar(1000);
		assertEquals("1", siguiente(a, Resultado.class).getStringExtra("PUNTOS"));
	}

	@Test
	public void soundIconSwitchesSoundForThisAndTheNextGame() {
		// The sound icon stores Sonido as false, and a game started afterwards reads it, so its
		// right-answer sound stays silent.
		Juego a = jugar("1");
		a.findViewById(R.id.imgSonido).performClick();
		assertFalse(preferencias().getBoolean("Sonido", true));
		a = jugar("1");
		boton(a, true).performClick();
		assertFalse(a.mp1.isPlaying());
	}

	@Test
	public void backReturnsHome() {
		// The back key starts MainActivity and finishes the game.
		Juego a = jugar("1");
		atras(a);
		assertTrue(a.isFinishing());
	}
}
