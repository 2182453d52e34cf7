/*
 * Lets the player pick a game mode and opens Juego with an "OPCION" string extra naming that mode.
 * Each button sends a different value, and this screen then finishes so that going back from Juego
 * does not return here. The back key goes to MainActivity instead.
 */
package com.evradex.oposita;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class Seleccion extends Activity {

	/**
	 * The buttons map to OPCION values as follows: btnJugar15 sends "1", btnJugarCR sends "2",
	 * btnJugar30 sends "3" and btnJugarC sends "4".
	 */
	Button btnJugar15, btnJugar30, btnJugarCR, btnJugarC;
	TextView txtsmodo, txtcabecerasel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seleccion);
		
		btnJugar15 = (Button) findViewById(R.id.btnJugar15);
		btnJugar30 = (Button) findViewById(R.id.btnJugar30);
		btnJugarC = (Button) findViewById(R.id.btnJugarC);
		btnJugarCR = (Button) findViewById(R.id.btnJugarCR);
		txtsmodo = (TextView) findViewById(R.id.txtsmodo);
		txtcabecerasel = (TextView) findViewById(R.id.txtCabecerasel);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "Comfortaa-Regular.ttf"); 
		txtsmodo.setTypeface(font);
		txtcabecerasel.setTypeface(font);
		// Hidden from the start. Its listener below is still attached, so showing the button again
		// would enable option "2".
		btnJugarCR.setVisibility(View.GONE);
		
		btnJugar15.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				 Intent i = new Intent(getApplicationContext(),Juego.class);
				 Bundle extras = new Bundle();
				 extras.putString("OPCION", "1");
		         i.putExtras(extras);
		         startActivity(i);
		         
		         // overridePendingTransition runs after both startActivity and finish, so the
		         // forward slide animation applies to this switch to Juego.
		         Seleccion.this.finish();
		         overridePendingTransition(R.anim.entrada, R.anim.salida);
				
			}
		});
		
		btnJugar30.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				 Intent i = new Intent(getApplicationContext(),Juego.class);
				 Bundle extras = new Bundle();
				 extras.putString("OPCION", "3");
		         i.putExtras(extras);
		         startActivity(i);
		         
		         Seleccion.this.finish();
		         overridePendingTransition(R.anim.entrada, R.anim.salida);
				
			}
		});
		
		btnJugarCR.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				
				 Intent i = new Intent(getApplicationContext(),Juego.class);
				 Bundle extras = new Bundle();
				 extras.putString("OPCION", "2");
		         i.putExtras(extras);
		         startActivity(i);
		         
		         Seleccion.this.finish();
		         overridePendingTransition(R.anim.entrada, R.anim.salida);
			}
		});
		
		btnJugarC.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 
				 Intent i = new Intent(getApplicationContext(),Juego.class);
				 Bundle extras = new Bundle();
				 extras.putString("OPCION", "4");
		         i.putExtras(extras);
		         startActivity(i);
		         
		         Seleccion.this.finish();
		         overridePendingTransition(R.anim.entrada, R.anim.salida);
			}
		});
		
	}
	
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		
		boolean handled = false;
	
	     if (KeyCode == KeyEvent.KEYCODE_BACK) {
	    	 
	    	 // Finishes this screen, then opens MainActivity with the return animation. Returning
	    	 // true consumes the key so the default back handling does not also run.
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
	
}
