/*
 * Stores two scores on the ranking server, opens Ranking for one player and checks that its
 * WebView loads the list for that name, with the higher score listed first and the player's own
 * row marked, and that the progress bar gives way to the page once loading ends. The page is
 * fetched again with pedir to check its content, because Robolectric's WebView does not load it.
 */
package com.evradex.oposita;

import static com.evradex.oposita.Pruebas.SERVIDOR;
import static com.evradex.oposita.Pruebas.atras;
import static com.evradex.oposita.Pruebas.nombreNuevo;
import static com.evradex.oposita.Pruebas.pedir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	@Test
	public void showsTheServersRankingPageForThePlayer() throws Exception {
		// Fresh names keep other tests' scores out of the way; only the relative order of the two
		// is checked.
		String nombre = nombreNuevo(), otro = nombreNuevo();
		pedir(SERVIDOR + "prueba.php", "nombre=" + otro + "&puntos=90");
		pedir(SERVIDOR + "prueba.php", "nombre=" + nombre + "&puntos=77");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Ranking.class).putExtra("nombre", nombre);
		Ranking a = Robolectric.buildActivity(Ranking.class, i).setup().get();
		WebView web = a.findViewById(R.id.webview);
		View barra = a.findViewById(R.id.prbrRanking);

		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(SERVIDOR + "listado.php?nombre=" + nombre, url);
		String pagina = pedir(url, null);
		int primero = pagina.indexOf(otro + ": 90");
		// 90 must come before the player's 77, and the player's row is wrapped in mark.
		assertTrue(primero >= 0 && primero < pagina.indexOf("<mark>" + nombre + ": 77</mark>"));
		// The bar stays visible until the page has finished.
		assertEquals(View.VISIBLE, barra.getVisibility());

		// The host's part: the WebView tells its client that the page has finished.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, barra.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		atras(a);
	}
}
