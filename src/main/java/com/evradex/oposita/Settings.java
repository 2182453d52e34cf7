/*
 * Edits the sound and vibration settings, stored in the "MisPreferencias" preferences as the
 * booleans "Sonido" and "Vibracion", both true by default. Each setting is a pair of radio buttons
 * whose listeners keep exactly one button checked and copy the choice into a field. Only
 * btnGuardar writes the fields back. The back arrow and the back key leave through salir without
 * saving, so unsaved changes are dropped.
 */
package com.evradex.oposita;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 *  Muestra los ajustes de sonido y vibración y los guarda en las preferencias
 */

public class Settings extends Activity {
	
	/**
	 * Working copies of the two settings. The radio listeners change them, and they are written
	 * only on save.
	 */
	boolean sonido, vibracion;
	TextView txtCabeceraset, txtSettings;
	Button btnGuardar;
	ImageButton imgbtnAtras;
	RadioButton rdbSoundON, rdbVibON, rdbSoundOFF, rdbVibOFF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.settings);
		
		rdbSoundON = (RadioButton) findViewById(R.id.rdbSoundON);
		rdbSoundOFF = (RadioButton) findViewById(R.id.rdbSoundOFF);
		rdbVibON = (RadioButton) findViewById(R.id.rdbVibON);
		rdbVibOFF = (RadioButton) findViewById(R.id.rdbVibOFF);
		txtCabeceraset = (TextView) findViewById(R.id.txtCabeceraset);
		txtSettings = (TextView) findViewById(R.id.txtSettings);
		btnGuardar = (Button) findViewById(R.id.btnGuardar);
		imgbtnAtras = (ImageButton) findViewById(R.id.imgbtnAtras);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "Comfortaa-Regular.ttf"); 
		txtCabeceraset.setTypeface(font);
		txtSettings.setTypeface(font);
		
		SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);   
		Boolean sonido_pref = prefs.getBoolean("Sonido", true);
		Boolean vibracion_pref = prefs.getBoolean("Vibracion",true);
		
		sonido = sonido_pref;
		vibracion = vibracion_pref;
		
		// The buttons are set before any listener is attached, so this initial state triggers no
		// listener.
		if(vibracion == true) {
			
			rdbVibOFF.setChecked(false); rdbVibON.setChecked(true);
			
		} else {
			
			rdbVibOFF.setChecked(true); rdbVibON.setChecked(false);
			
		}
		
		if(sonido == true) {
			 
			rdbSoundOFF.setChecked(false); rdbSoundON.setChecked(true);
			
		} else {
			
			rdbSoundOFF.setChecked(true); rdbSoundON.setChecked(false);
			
		}
		
		imgbtnAtras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				salir();
				
			}
		});
		
		rdbSoundON.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Worked trace: tapping OFF checks rdbSoundOFF, whose listener unchecks rdbSoundON
				// and sets sonido to false. That fires this listener with ON unchecked, so it
				// re-checks OFF. OFF is already checked, so no further event fires, and sonido
				// ends false. The pair always settles with one button checked.
				if (rdbSoundON.isChecked()){
					
					rdbSoundOFF.setChecked(false);
					sonido = true;
					
				} else {
					
				
					rdbSoundOFF.setChecked(true);	
					sonido = false;
					
					
				}		
			}
		});
		
		rdbSoundOFF.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (rdbSoundOFF.isChecked()){
					
					rdbSoundON.setChecked(false);
					sonido = false;
					
				} else {
					
				
					rdbSoundON.setChecked(true);	
					sonido = true;
					
					
				}	
			}
		});
		
		rdbVibON.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (rdbVibON.isChecked()){
					
	
					rdbVibOFF.setChecked(false);
					vibracion = true;
					
				} else {
					
					rdbVibOFF.setChecked(true);	
					vibracion = false;
					
				}	
			}
		});
		
		// Mirrors the vibration ON listener, so the pair stays exclusive whichever button the user
		// taps.
		rdbVibOFF.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (rdbVibOFF.isChecked()){
					
	
					rdbVibON.setChecked(false);
					vibracion = false;
					
				} else {
					
					rdbVibON.setChecked(true);	
					vibracion = true;
					
				}	
			}
		});
		
		
		
		btnGuardar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				
				editor.putBoolean("Sonido", sonido);
				editor.putBoolean("Vibracion", vibracion);
				
				// commit writes synchronously, so both values are stored before the toast shows
				// and before this screen exits.
				editor.commit();
				
				 Toast.makeText(getApplicationContext(), "Se han guardado los nuevos ajustes", Toast.LENGTH_LONG).show();
				 
				 salir();
					
			}
		});
		
	}
	
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		
		boolean handled = false;
	
	    if (KeyCode == KeyEvent.KEYCODE_BACK) {
	    	salir();
	        handled = true;
	     
	     } else {
	    	 
	    	 handled = super.onKeyDown(KeyCode, event);
	    	 
	     }
	     
	     return handled;
		 
	}
	
	/**
	 * Shared exit path. It finishes this screen, opens MainActivity and plays the return
	 * animation, without touching preferences.
	 */
	public void salir(){
		
		finish();
		Intent i = new Intent(getApplicationContext(),MainActivity.class);
		startActivity(i);
		
		overridePendingTransition(R.anim.entrada2, R.anim.salida2);
		
	}
}
