/*
 * Ends a game by showing the points passed in the "PUNTOS" extra and, when a player name is stored
 * in preferences, uploading that name and the points to the ranking server. The field flag drives
 * both buttons. While flag is 0, btnVJugar starts an upload and imgbtnShare returns to
 * MainActivity. Once flag is 1, btnVJugar returns to MainActivity and imgbtnShare opens a share
 * chooser. Unregistered players start at 1 and get a link to Login instead. AsyncHttpHandler runs
 * the upload off the UI thread and sets flag to 1 only on success.
 */
package com.evradex.oposita;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Muestra el resultado final del juego con los puntos recibidos y permite subir la puntuación al ranking.
 */


public class Resultado extends Activity{

	
	TextView txtResultadofn;
	TextView txtCabecerar;
	TextView txtMensaje;
	TextView txtResult;
	TextView txtPosicion;
	TextView txtRanking;
	ImageButton imgbtnShare;
	Button btnVJugar;
	ProgressBar prgBrCargando;
	/**
	 * flag is 0 before an upload. It is 1 after a successful upload, or from the start when no
	 * registered player exists.
	 */
	int pts = 2; int flag = 0;
	/**
	 * nick holds the stored player name, or "0" when none is stored. puntos is the score text
	 * exactly as received.
	 */
	String nick, puntos;


	@SuppressWarnings("static-access")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.resultado);
		
		Bundle extras = getIntent().getExtras();
		puntos = extras.getString("PUNTOS");
		
		SharedPreferences pref = getSharedPreferences("MisPreferencias", MODE_PRIVATE);      
	    // "0" is the default returned when no name was ever saved. The rest of the class tests for
	    // that value to tell unregistered players apart.
	    String probado = pref.getString("nombre", "0");
	    
	    nick = probado;
	    
		txtResultadofn = (TextView) findViewById(R.id.txtResultadofn);
		txtCabecerar = (TextView) findViewById(R.id.txtCabecerar);
		txtMensaje = (TextView) findViewById(R.id.txtMensaje);
		txtResult = (TextView) findViewById(R.id.txtRsult);
		txtRanking = (TextView) findViewById(R.id.txtRanking);
		imgbtnShare = (ImageButton) findViewById(R.id.imgbtnShare);
	    btnVJugar = (Button) findViewById(R.id.btnVJugar);
	    prgBrCargando = (ProgressBar) findViewById(R.id.prgBrCargando);
	    txtPosicion = (TextView) findViewById(R.id.txtPosicion);
	    
	    Typeface font = Typeface.createFromAsset(getAssets(), "Comfortaa-Regular.ttf"); 
	    txtCabecerar.setTypeface(font);
	    txtResultadofn.setTypeface(font);
	    txtMensaje.setTypeface(font);
	    txtResult.setTypeface(font);
	 
	    txtResultadofn.setText(puntos);
	    
	    prgBrCargando.setVisibility(View.GONE);
	    txtPosicion.setVisibility(View.GONE);
	    txtRanking.setVisibility(View.GONE);
	    // Every optional control starts hidden, and the branch below shows only those that fit the
	    // player's state.
	    imgbtnShare.setVisibility(View.GONE);

	    if (nick.equals("0")){
	    	
	    	txtMensaje.setText("Regístrate para almacenar tus mejores puntuaciones y subirlas al ranking");
	    	txtRanking.setVisibility(View.VISIBLE);
	    	txtRanking.setText(R.string.Registro);
	    	// Setting flag here makes btnVJugar go straight back to MainActivity, since there is
	    	// no name to upload.
	    	flag = 1;
	    	
	    	btnVJugar.setText("Volver a jugar");
	    	
	    } else {
	    	
	    	txtMensaje.setText(nick+", sube tu puntuación y mira tú posición en el ranking");
	    	imgbtnShare.setVisibility(View.VISIBLE);
	    	// Before an upload this button shows the undo icon and, with flag at 0, returns to
	    	// MainActivity.
	    	imgbtnShare.setImageDrawable(getResources().getDrawable(R.drawable.undo_blanco));
	    	
	    }
	    
	    Display display = getWindowManager().getDefaultDisplay();
		int anchoPantalla = display.getWidth(); 
		
		// Width is measured in pixels. A display wider than 380, for example 480, gets text size
		// 21 for the two messages.
		if (anchoPantalla > 380){
			txtMensaje.setTextSize(21);
			txtRanking.setTextSize(21);
		}
	    
	    txtRanking.setOnClickListener(new OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		
	    		// A registered player's name is read again from preferences and passed to Ranking.
	    		// An unregistered player is sent to Login. In both cases this screen finishes.
	    		if(!nick.equals("0")){
	    			
	    			SharedPreferences pref = getSharedPreferences("MisPreferencias", MODE_PRIVATE);      
	    		    String nombre = pref.getString("nombre", "0");
					 
					 Intent i = new Intent(getApplicationContext(),Ranking.class);
					 Bundle extras = new Bundle();
					 extras.putString("nombre", nombre);
					 i.putExtras(extras);
					 startActivity(i);
					 
					 overridePendingTransition(R.anim.entrada, R.anim.salida); 
					 Resultado.this.finish();
					 
	    		} else {
	    			
	    			Intent i = new Intent(getApplicationContext(),Login.class);
					 startActivity(i);
					 
					 Resultado.this.finish();
	    			
	    		}
	    		
	    		
	    	}
	    });
	    
	    
	    imgbtnShare.setOnClickListener(new OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		
	    		// flag is 1 here only after a successful upload, because unregistered players
	    		// never see this button.
	    		if(flag == 1){
	    			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "¿Crees que puedes mejorar mi mejor puntuación? http://www.ranking.example/listado.php?nombre="+nick);
					startActivity(sharingIntent);
					
	    		} else {
	    			
	    			Resultado.this.finish();
	    			Intent i = new Intent(getApplicationContext(),MainActivity.class);
					 startActivity(i);
					 
					 
					 overridePendingTransition(R.anim.entrada2, R.anim.salida2);
	    		}	
	    		
	    	}
	    });
	    
	   	
		btnVJugar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				 
				 lanzarFinal(); 
		}
		});
		
		}
	
	/**
	 * Branches on flag. At 0 it starts the upload and switches the share button to the share icon.
	 * Otherwise it resets flag and returns to MainActivity.
	 */
	public void lanzarFinal(){
		
		if(flag == 0){
			
			new AsyncHttpHandler().execute("http://www.ranking.example/prueba.php?nombre="+nick);
			// The icon changes as soon as the upload starts. If the upload fails, onPostExecute
			// puts the undo icon back.
			imgbtnShare.setImageDrawable(getResources().getDrawable(R.drawable.shareblanco2));
			
		} else {
			
			flag = 0;
			Intent i = new Intent(this, MainActivity.class);
	        startActivity(i);
	        this.finish();
			
		}
		
			
	}
	
	 public boolean onKeyDown(int KeyCode, KeyEvent event) {
			
			boolean handled = false;
		
		     if (KeyCode == KeyEvent.KEYCODE_BACK) {
		    	 
		    	 // Finishes this screen, opens MainActivity with the return animation, and
		    	 // consumes the key so the default back handling does not also run.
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
		
	// ASYNCTASK
	
	private class AsyncHttpHandler extends AsyncTask<String, Void, String>{
		
		/**
		 * Holds the response body on success, or the exception text on failure. Either one is what
		 * onPostExecute shows.
		 */
		String output;
		/**
		 * Set only when the request throws. Each tap creates a new task, so it starts false every
		 * time.
		 */
		boolean fallo = false;

		@Override
		protected void onPreExecute(){
			
			prgBrCargando.setVisibility(View.VISIBLE);
			// Disabled during the upload so that a second tap cannot start another request while
			// one is running.
			btnVJugar.setClickable(false);
			btnVJugar.setText(R.string.btn_subiendo);
			
		}
		
		
	    @Override
	    protected String doInBackground(String... posturl) {
	    	
	    	   
	    	try {
	    		HttpClient httpclient = new DefaultHttpClient();
		    	HttpPost httppost = new HttpPost(posturl[0]);
		    	
		        // Add your data
		        List<NameValuePair> postValores = new ArrayList<NameValuePair>(2);
		        // Name and points are sent as a form-encoded body, in addition to the name already
		        // in the URL's query string.
		        postValores.add(new BasicNameValuePair("nombre", nick));
		        postValores.add(new BasicNameValuePair("puntos", puntos));
		        httppost.setEntity(new UrlEncodedFormEntity(postValores));
		        
		    	HttpResponse httpResponse = httpclient.execute(httppost);
		    	
		        HttpEntity reply = httpResponse.getEntity();
		        output = EntityUtils.toString(reply);
		    	  
		    	    
		    } catch (Exception e) {
		      // Any failure, including network errors, ends up here, and the exception text
		      // becomes the message shown to the player.
		      output = e.toString();
		      fallo = true;
		    }
	    	 
	    	   
	        return output;
	    }
	    
	    
	    @Override
	    protected void onPostExecute(String result) {

	    	// The server's reply, or the error text, replaces the invitation message in every
	    	// case.
	    	txtMensaje.setText(result);
	    	prgBrCargando.setVisibility(View.GONE);
	    	btnVJugar.setClickable(true);
	    	// Si la subida ha fallado no se ofrece compartir ni el ranking, y se puede volver a subir
	    	if (fallo) {
	    		btnVJugar.setText(R.string.btn_insertar);
	    		imgbtnShare.setImageDrawable(getResources().getDrawable(R.drawable.undo_blanco));
	    		return;
	    	}
	    	btnVJugar.setText(R.string.btn_vlvJugar);
	    	txtRanking.setVisibility(View.VISIBLE);
	    	imgbtnShare.setVisibility(View.VISIBLE);
	    	// Only a successful upload reaches this line. It switches both buttons to their
	    	// after-upload roles as governed by flag.
	    	flag = 1;
	    	
	    }

	}
	
	
}
