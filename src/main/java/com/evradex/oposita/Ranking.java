/*
 * Shows the ranking web page for one player, whose name arrives in the "nombre" extra. The web
 * view stays hidden behind a progress bar until MyWebClient reports that the page has finished
 * loading, and then the two swap visibility. The back key closes this screen and opens
 * MainActivity with the return animation.
 */
package com.evradex.oposita;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Muestra el ranking cargando la web del listado.
 */
 
public class Ranking extends Activity {
    /**
     * Visible while the page loads and hidden by MyWebClient once loading ends.
     */
    ProgressBar prbrRanking;
	private WebView mWebView;

	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ranking);
		
		/**
		 * Obtenemos el nombre del usuario de los extras del intent
		 */
		
		Bundle extras = getIntent().getExtras();
		String nombre  = extras.getString("nombre");
		
		mWebView = (WebView) findViewById(R.id.webview);
		prbrRanking = (ProgressBar) findViewById(R.id.prbrRanking);
		mWebView.setWebViewClient(new MyWebClient());
		// Hidden so that a partly loaded page is never shown. MyWebClient makes it visible when
		// loading finishes.
		mWebView.setVisibility(View.GONE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The name is URL-encoded, so spaces or accented letters become percent escapes in the
		// query string.
		mWebView.loadUrl("http://www.ranking.example/listado.php?nombre="+Uri.encode(nombre));
		
	}
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
			
			boolean handled = false;
		
		     if (KeyCode == KeyEvent.KEYCODE_BACK) {
		    	 
		    	 // Finishing first takes this screen off the back stack, so pressing back from
		    	 // MainActivity does not land here again. Returning true consumes the key.
		    	 finish();
				 Intent i = new Intent(getApplicationContext(),MainActivity.class);
				 startActivity(i);
		 		 overridePendingTransition(R.anim.entrada2, R.anim.salida2); 
		 		 
		         handled = true;
		     
		     } else {
		             
		    	 handled = super.onKeyDown(KeyCode, event);
		    	 
		     }
		     
			return handled;
			
	}
	
	class MyWebClient extends WebViewClient
	{
	    @Override
	    public void onPageFinished(WebView view, String url)
	    {
	    	mWebView.setVisibility(View.VISIBLE);
	    	prbrRanking.setVisibility(View.GONE);
	    }
	}
	
}
