/*
 * Runs one multiple-choice quiz game on Android. onCreate reads the level from the OPCION extra,
 * loads every question from the bdopos.sql SQLite database and shuffles their order with genal.
 * aleatorio then loads the answers of the current question and puts them on the four buttons in a
 * shuffled order. The activarCronometro runnable ticks every 100 ms on mHandler, lowering crono2
 * and setting pt, the points a correct answer earns at that moment. acierto and error score each
 * tap, give sound or vibration feedback and move the clock; acierto also advances contador and,
 * after a pause, restarts the clock and calls aleatorio again. Once contador reaches
 * total_preguntas, or in level 2 once the shared clock hits zero, lanzarFinal passes the score to
 * Resultado.
 */
package com.evradex.oposita;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class Juego extends Activity {
	
	ProgressBar prbrTotal;
	TextView txtPregunta;
	TextView txtCronometro;	
	TextView txtPuntuacion;
	TextView txtPuntuacion2;
	TextView txtPtbt1;
	TextView txtPtbt2;
	TextView txtPtbt3;
	TextView txtPtbt4;
	TextView txtPuntos_pregunta;
	TextView txtContador;
	
	Button btnOpcion1;
	Button btnOpcion2;
	Button btnOpcion3;
	Button btnOpcion4;
	
	RelativeLayout rlytTipo;
	ImageView imgSonido;

    /**
     * 150 gives 15 s per question; level 2 replaces it with 20, a 2 s clock shared by the whole
     * game.
     */
    int crono = 150; //Tiempo en décimas de segundo
    /**
     * Remaining tenths on the running clock; activarCronometro counts it down, and it is reset to
     * crono when a question ends or time runs out.
     */
    int crono2 = crono;
    
    /**
     * Game mode parsed from the OPCION extra: 3 asks 25 questions, 2 switches to the shared-clock
     * mode, and other values keep the defaults.
     */
    int nivel = 0;
    int puntuacion = 0;
    /**
     * Points a correct answer earns right now: outside level 2 it is the clock value read at the
     * last tick, in level 2 a flat 1, and 0 once time has run out.
     */
    int pt = 1;
    
    /**
     * Random order of the answer slots 0 to 3; numeros[k] picks which loaded answer goes on button
     * k+1.
     */
    int[] numeros = genal (4); //Vector de 4 números
    /**
     * Random order of all question indices, so preguntas.get(numeros2[contador]) is the current
     * question.
     */
    int[] numeros2; //vector de punteros
    /**
     * Also the index into numeros2, so the question only changes after a correct answer.
     */
    int contador = 0; //Número de preguntas acertadas
    String[] resultado; //vector de String, uno por pregunta
    
   	boolean sonido = true;
   	boolean valida = true;
   	
   	/**
   	 * Insertion index reused by the loading loops in onCreate and aleatorio; each loop resets it
   	 * to 0.
   	 */
   	int cuenta = 0;
   	
   	/**
   	 * Sum over correct answers of the tenths spent on each, crono - crono2.
   	 */
   	int tiempo = 0;
   	
    int total_preguntas = 15;
    /**
     * Points lost per wrong answer outside level 2.
     */
    int puntos_error = 100;
   	
    private Handler mHandler = new Handler();
	
   	SQLiteDatabase bdOpos;
   	
   	/**
   	 * Number of question rows loaded; acierto does not call aleatorio again once contador reaches
   	 * it.
   	 */
   	int totl;
   	
   	/**
   	 * mp1 plays on correct answers and mp2 on wrong ones; both are released in onDestroy.
   	 */
   	MediaPlayer mp1;
   	MediaPlayer mp2;
   	
   	Vibrator vibrator;
   	
    private ClasePregunta PreguntaActual;
    private ClaseRespuesta RespuestaActual;
    private ArrayList <ClasePregunta> preguntas = new ArrayList <ClasePregunta>();
    /**
     * Never cleared: aleatorio inserts each question's rows at the front, so with four rows per
     * question indices 0 to 3 hold the current answers.
     */
    public ArrayList <ClaseRespuesta> respuestas = new ArrayList <ClaseRespuesta>();
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.juego);
	    
	    // The launching intent must carry OPCION as a numeric string; with no extras getExtras
	    // returns null, and a non-number makes parseInt throw.
	    Bundle bundle = this.getIntent().getExtras();
        String option = bundle.getString("OPCION");
	    nivel =  Integer.parseInt(option);
	   
	    
		prbrTotal = (ProgressBar) findViewById(R.id.prbrTotal); 
		txtPregunta = (TextView) findViewById(R.id.txtPregunta);
		txtCronometro = (TextView) findViewById(R.id.txtCronometro);
		txtPuntuacion = (TextView) findViewById(R.id.txtPuntuacion);
		txtPuntuacion2 = (TextView) findViewById(R.id.txtpuntuacion2);
		txtPtbt1 = (TextView) findViewById(R.id.txtPtbt1);
		txtPtbt2 = (TextView) findViewById(R.id.txtPtbt2);
		txtPtbt3 = (TextView) findViewById(R.id.txtPtbt3);
		txtPtbt4 = (TextView) findViewById(R.id.txtPtbt4);
		txtPuntos_pregunta = (TextView) findViewById(R.id.txtPuntos_pregunta);
		rlytTipo = (RelativeLayout) findViewById(R.id.rlytTipo);
		txtContador = (TextView) findViewById(R.id.txtContador);
		
		btnOpcion1 = (Button) findViewById(R.id.btnOpcion1);
		btnOpcion2 = (Button) findViewById(R.id.btnOpcion2);
		btnOpcion3 = (Button) findViewById(R.id.btnOpcion3);
		btnOpcion4 = (Button) findViewById(R.id.btnOpcion4);
		imgSonido = (ImageView) findViewById(R.id.imgSonido);
		
		mp1 = MediaPlayer.create(this, R.raw.confirm);
		mp2 = MediaPlayer.create(this, R.raw.cancel);
				
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		if (nivel == 3){
			total_preguntas = 25;
		} 
		
		// Level 2 gets a 2 s clock that error and acierto move by 5 tenths, and the progress bar
		// and question counter are hidden.
		if (nivel == 2){
			crono = 20;
			crono2 = crono;
			prbrTotal.setVisibility(View.GONE);
			txtContador.setVisibility(View.GONE);
		}
		
		// Removing before posting leaves a single tick chain; the first tick comes 500 ms later.
		mHandler.removeCallbacks(activarCronometro);
		
		mHandler.postDelayed(activarCronometro, 500);
		
		// Sound defaults to on when never saved; the toggle below writes the same Sonido key.
		SharedPreferences settings = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		Boolean sonido_pref = settings.getBoolean("Sonido", true);
		
		if(sonido_pref){
			imgSonido.setImageResource(R.drawable.sonidonnnegro);
			sonido = true;
		} else {
			imgSonido.setImageResource(R.drawable.sonidoffnegro);
			sonido = false;
		}
				
		//Control de resolución
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		
		// Screens wider than 380 pixels get a larger question font.
		if (width > 380){
			txtPregunta.setTextSize(21);
		}
		
		//fuente
		Typeface font = Typeface.createFromAsset(getAssets(), "Comfortaa-Regular.ttf"); 
		
		txtPregunta.setTypeface(font);
		txtCronometro.setTypeface(font);
		txtPuntuacion.setTypeface(font);
		txtContador.setTypeface(font);
		txtPuntuacion2.setTypeface(font);
		btnOpcion1.setTypeface(font);
		btnOpcion2.setTypeface(font);
		btnOpcion3.setTypeface(font);
		btnOpcion4.setTypeface(font);
		
		// Opens bdopos.sql at schema version 6; aleatorio opens the same database again for every
		// question and closes it after reading.
		oposSQL base = new oposSQL(this, "bdopos.sql", null, 6);
		
		try {bdOpos = base.getReadableDatabase();} catch (SQLException e){Log.e("SQL", e.getMessage());}
	
		Cursor c = bdOpos.rawQuery("SELECT id_pregunta, pregunta, tipo FROM preguntas ORDER BY id_pregunta", null);
	
		totl = c.getCount();
	
		// A random permutation of 0 to count-1, e.g. for 5 rows [3,0,4,1,2], so the first question
		// shown is the fourth row in id order.
		numeros2 = genal(c.getCount());
		c.moveToFirst();
	
		resultado = new String[c.getCount()];
	
		cuenta = 0;
			
		// Rows arrive ordered by id_pregunta and are stored at positions 0, 1, 2 and so on, so
		// numeros2 values index them directly.
		if (c.moveToFirst()) {
			do {		
				PreguntaActual = new ClasePregunta(c.getInt(0), c.getString(1), c.getString(2));
				preguntas.add(cuenta, PreguntaActual);
				cuenta++;
			} while (c.moveToNext());
		}	
		c.close();
		bdOpos.close();

		// The bar's maximum is the number of questions to answer, not totl.
		prbrTotal.setMax(total_preguntas); 
		
        // Shows the first question; the clock posted above starts ticking 500 ms after it was
        // posted.
        aleatorio();
        
        // Flips the sound flag and saves it under Sonido, so the next game starts with the same
        // setting.
        imgSonido.setOnClickListener(new View.OnClickListener() {
	   		public void onClick(View v) {
	   			if (sonido){
	   				imgSonido.setImageResource(R.drawable.sonidooffnegro2);
	   				sonido = false;
	   				
	   				SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
	   				SharedPreferences.Editor editor = prefs.edit();
	   				editor.putBoolean("Sonido", false); 
	   				
	   				//commit changes
	   				editor.commit();
	   				
	   			} else {
	   				imgSonido.setImageResource(R.drawable.sonidoonnegro2);
	   				sonido = true;
	   				
	   				SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
	   					SharedPreferences.Editor editor = prefs.edit();
	   					editor.putBoolean("Sonido", true); 
	   					
	   					//commit changes
	   					editor.commit();
	   			}			
	   		}
	   	});     
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the clock runnable no longer runs after the screen is
        // destroyed.
        mHandler.removeCallbacks(activarCronometro);
        mp1.release();
        mp2.release();
    }
    
	/**
	 * Loads and shows question numeros2[contador]: resets the buttons and labels, replays the
	 * entry animations, reads its answers, shuffles them with genal(4) and binds one click
	 * listener per button. Callers must keep contador below totl, since it indexes numeros2.
	 */
	public void aleatorio(){
		
		//limpiamos todo para empezar una nueva ronda.
		prbrTotal.setProgress(contador+1);
		txtPtbt1.setVisibility(View.GONE);
		txtPtbt2.setVisibility(View.GONE);
		txtPtbt3.setVisibility(View.GONE);
		txtPtbt4.setVisibility(View.GONE);
		btnOpcion1.setTextColor(getResources().getColor(R.color.letras));
		btnOpcion2.setTextColor(getResources().getColor(R.color.letras));
		btnOpcion3.setTextColor(getResources().getColor(R.color.letras));
		btnOpcion4.setTextColor(getResources().getColor(R.color.letras));
		btnOpcion1.setBackgroundResource(R.drawable.btn_pregunta2);
		btnOpcion2.setBackgroundResource(R.drawable.btn_pregunta2);
		btnOpcion3.setBackgroundResource(R.drawable.btn_pregunta2);
		btnOpcion4.setBackgroundResource(R.drawable.btn_pregunta2);
		
		Animation btn1 = AnimationUtils.loadAnimation(this, R.anim.btn1);
	    btnOpcion1.startAnimation(btn1);
	    
	    Animation btn2 = AnimationUtils.loadAnimation(this, R.anim.btn2);
	    btnOpcion2.startAnimation(btn2);
	    
	    Animation btn3 = AnimationUtils.loadAnimation(this, R.anim.btn3);
	    btnOpcion3.startAnimation(btn3);
	    
	    Animation btn4 = AnimationUtils.loadAnimation(this, R.anim.btn4);
	    btnOpcion4.startAnimation(btn4);
	    
	    Animation cabe = AnimationUtils.loadAnimation(this, R.anim.transp);
	    txtPregunta.startAnimation(cabe);
	    txtCronometro.startAnimation(cabe);
	    
	    rlytTipo.setBackgroundColor(getResources().getColor(R.color.boton_pregunta));
	    Animation fondo_btn = AnimationUtils.loadAnimation(this, R.anim.fondo_btn);
	    rlytTipo.startAnimation(fondo_btn);
		 
		oposSQL base = new oposSQL(this, "bdopos.sql", null, 6);
		
		try {bdOpos = base.getReadableDatabase();} catch (SQLException e){Log.e("SQL", e.getMessage());}
	
		String[] parametros = new String[1];
		// Passed as the ? parameter: the id of the question at the current shuffled position.
		parametros[0] = String.valueOf(preguntas.get(numeros2[contador]).getId_Pregunta());
		
		Cursor c = bdOpos.rawQuery("SELECT id_respuesta, respuesta, nivel, correcta, id_pregunta  FROM respuestas WHERE id_pregunta = ?", parametros);
	
		c.moveToFirst();
		
		cuenta = 0;
	
		//Las respuestas nuevas se insertan al principio de la lista
		if (c.moveToFirst()) {
			do {						
				// The correcta column holds an int; 0 means a wrong answer and any other value a
				// right one.
				if (c.getInt(3) == 0){
					valida = false;
				} else {
					valida = true;
				}
				RespuestaActual = new ClaseRespuesta(c.getInt(0), c.getString(1), c.getString(2), valida, c.getInt(4));
				
				// Each row goes to position cuenta, pushing earlier questions' answers further
				// back.
				respuestas.add(cuenta, RespuestaActual);
				cuenta++;
			} while (c.moveToNext());
		}	
		c.close();
		bdOpos.close();
	 
	 	// Example: numeros = [2,0,3,1] puts the third loaded answer on button 1, the first on
	 	// button 2, and so on.
	 	numeros = genal (4); 
		
        String cnt = String.valueOf(contador + 1);
        txtContador.setText(cnt + "/" + total_preguntas);
        txtPregunta.setText(preguntas.get(numeros2[contador]).getPregunta());
        btnOpcion1.setText(respuestas.get(numeros[0]).getRespuesta());
        btnOpcion2.setText(respuestas.get(numeros[1]).getRespuesta());
        btnOpcion3.setText(respuestas.get(numeros[2]).getRespuesta());
        btnOpcion4.setText(respuestas.get(numeros[3]).getRespuesta());
        
        // Each listener reads numeros when tapped, so it checks the answers currently shown;
        // setOnClickListener also makes a button clickable again after acierto or error locked it.
        btnOpcion1.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			if (respuestas.get(numeros[0]).getCorrecta() == true){
    				acierto (1); 
    			} else {
                	error (1);
    			}    		
    		} 
    	});
        
        btnOpcion2.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			if (respuestas.get(numeros[1]).getCorrecta() == true){
    				acierto (2);
    			} else {
                	error (2); 
    			}    		
    		} 
    	});
        
        btnOpcion3.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			if (respuestas.get(numeros[2]).getCorrecta() == true){
    				acierto (3); 
    			} else {
                	error (3);  
    			}    		
    		} 
    	});
        
        btnOpcion4.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			if (respuestas.get(numeros[3]).getCorrecta() == true){
    				acierto (4);
    			} else {
                	error (4); 
    			}    		
    		} 
    	});   
	}
	
    /**
     * Waits 900 ms so the last feedback stays visible, then opens Resultado with the score as the
     * PUNTOS string extra and finishes this screen. acierto, error and activarCronometro all call
     * it.
     */
    public void lanzarFinal(){
    	
    	new CountDownTimer(900, 900) {
		     public void onTick(long millisUntilFinished) {}
		     public void onFinish() {
		    	//crear un Bundle para mandar la puntuación a la siguiente activity
		    	  	Intent i = new Intent(getApplicationContext(), Resultado.class);
		    	  	Bundle bundle = new Bundle(); 
		    	  	String ptf = String.valueOf(puntuacion);
		    	  	bundle.putString("PUNTOS", ptf);
		    	 	i.putExtras(bundle);
		    	  	startActivity(i);
		    	  	finish();
		    	  	overridePendingTransition(R.anim.entrada, R.anim.salida);
		     }
    	}.start();
    	
    	overridePendingTransition(R.anim.entrada, R.anim.salida);
    }
	
	/**
	 * Handles a wrong tap on button btn (1 to 4): shows the penalty, vibrates when Vibracion is on
	 * (default true), plays mp2 and locks only that button, so the player can try another answer
	 * while the clock keeps running.
	 */
	public void error (int btn){

		Animation zoom = AnimationUtils.loadAnimation(this, R.anim.zoom);
		Animation pts_lateral = AnimationUtils.loadAnimation(this, R.anim.pts_lateral);
		
		txtPuntos_pregunta.setAnimation(zoom);
		
		if (nivel != 2){
			txtPuntos_pregunta.setText("-" + String.valueOf(puntos_error));
		} else {
			txtPuntos_pregunta.setText("-0,5s");
		}

		txtPuntos_pregunta.setVisibility(View.VISIBLE);
		txtPuntos_pregunta.setTextColor(getResources().getColor(R.color.texto_error));
		
		new CountDownTimer(1000, 1000) {
		     public void onTick(long millisUntilFinished) {}
		     public void onFinish() {
		    	 txtPuntos_pregunta.setVisibility(View.GONE);
		     }
		}.start();
		
		// In level 2 a wrong answer costs 5 tenths, clamped at 0; e.g. crono2 = 3 becomes 0 and
		// the game ends.
		if (nivel == 2){
			if (crono2-5 <= 0){
				crono2 = 0;
			} else {
				crono2 = crono2 - 5;
			}
			
			if (crono2 <= 0){
				lanzarFinal();
			}
		}
		
		SharedPreferences settings = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		Boolean vibracion_pref = settings.getBoolean("Vibracion", true);
		
		if (vibracion_pref){
			vibrator.vibrate(200);
		}
		
		// Outside level 2 the score drops by puntos_error and can go negative, e.g. 40 becomes
		// -60.
		if (nivel != 2){
			puntuacion = puntuacion - puntos_error;
		}
		
		String punt = String.valueOf(puntuacion);
		txtPuntuacion.setText(punt);
	
		Animation err = AnimationUtils.loadAnimation(this, R.anim.fallo);
		
		if (sonido){
   			mp2.start();	
		}

		// Only the tapped button changes; its penalty label hides after 1000 ms for buttons 1 and
		// 2 and after 700 ms for 3 and 4. The listeners only pass 1 to 4, so they never reach the
		// default branch.
		switch (btn){
    		case 1:
    			btnOpcion1.setBackgroundColor(getResources().getColor(R.color.texto_error));
    		    btnOpcion1.startAnimation(err);
    			btnOpcion1.setClickable(false);
    			btnOpcion1.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt1.setText("-" + String.valueOf(puntos_error));
    			txtPtbt1.setVisibility(View.VISIBLE);
    			txtPtbt1.setAnimation(pts_lateral);
    			txtPtbt1.setBackgroundColor(getResources().getColor(R.color.rojo2));
    			txtPtbt1.setTextColor(getResources().getColor(R.color.letras2));
    			new CountDownTimer(1000, 1000) {
    			     public void onTick(long millisUntilFinished) {}
    			     public void onFinish() {
    			    	 txtPtbt1.setVisibility(View.GONE);
    			     }
    			}.start();
    		break;
    		case 2: 
    			btnOpcion2.setBackgroundColor(getResources().getColor(R.color.texto_error));
    	   		btnOpcion2.startAnimation(err);
    			btnOpcion2.setClickable(false);
    			btnOpcion2.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt2.setText("-" + String.valueOf(puntos_error));
    			txtPtbt2.setVisibility(View.VISIBLE);
    			txtPtbt2.setAnimation(pts_lateral);
    			txtPtbt2.setBackgroundColor(getResources().getColor(R.color.rojo2));
    			txtPtbt2.setTextColor(getResources().getColor(R.color.letras2));
    			new CountDownTimer(1000, 1000) {
    			     public void onTick(long millisUntilFinished) {}
    			     public void onFinish() {
    			    	 txtPtbt2.setVisibility(View.GONE);
    			     }
    			}.start();
    		break;
    		case 3:
    			btnOpcion3.setBackgroundColor(getResources().getColor(R.color.texto_error));
    			btnOpcion3.startAnimation(err);
    			btnOpcion3.setClickable(false);
    			btnOpcion3.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt3.setText("-" + String.valueOf(puntos_error));
    			txtPtbt3.setVisibility(View.VISIBLE);
    			txtPtbt3.setAnimation(pts_lateral);
    			txtPtbt3.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt3.setBackgroundColor(getResources().getColor(R.color.rojo2));
    			new CountDownTimer(700, 700) {
    			     public void onTick(long millisUntilFinished) {}
    			     public void onFinish() {
    			    	 txtPtbt3.setVisibility(View.GONE);
    			    }
    			}.start();
    		break;
    		case 4:
    			btnOpcion4.setBackgroundColor(getResources().getColor(R.color.texto_error));
    			btnOpcion4.startAnimation(err);
    			btnOpcion4.setClickable(false);
    			btnOpcion4.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt4.setText("-" + String.valueOf(puntos_error));
    			txtPtbt4.setVisibility(View.VISIBLE);
    			txtPtbt4.setAnimation(pts_lateral);
    			txtPtbt4.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt4.setBackgroundColor(getResources().getColor(R.color.rojo2));
    			new CountDownTimer(700, 700) {
    			     public void onTick(long millisUntilFinished) {}
    			     public void onFinish() {
    			    	txtPtbt4.setVisibility(View.GONE);
    			     }
    			}.start();
    		break;
    		default:
    			btnOpcion1.setTextColor(Color.WHITE);
    			btnOpcion2.setTextColor(Color.WHITE);
    			btnOpcion3.setTextColor(Color.WHITE);
    			btnOpcion4.setTextColor(Color.WHITE);
    		break;
    	}
	}
	
	/**
	 * Handles a correct tap: shows pt, locks all four buttons, counts the answer, adjusts the
	 * clock, highlights the button and adds pt to the score; after a 2 s pause the next question
	 * loads.
	 */
	public void acierto (int btn){
	
		Animation zoom = AnimationUtils.loadAnimation(this, R.anim.zoom);
		Animation pts_lateral = AnimationUtils.loadAnimation(this, R.anim.pts_lateral);
		
		txtPuntos_pregunta.setAnimation(zoom);
		
		if (nivel != 2){
			txtPuntos_pregunta.setText("+" + pt);
		} else {
			txtPuntos_pregunta.setText("+0,5s");
		}
		
		txtPuntos_pregunta.setVisibility(View.VISIBLE);
		txtPuntos_pregunta.setTextColor(getResources().getColor(R.color.texto_acierto));
		
		new CountDownTimer(1000, 1000) {
		     public void onTick(long millisUntilFinished) {}
		     public void onFinish() {
		    	 txtPuntos_pregunta.setVisibility(View.GONE);
		     }
		}.start();
		
		// Adds the tenths used on this question; e.g. crono 150 and crono2 112 add 38.
		tiempo = tiempo + crono - crono2;
	
		Animation err = AnimationUtils.loadAnimation(this, R.anim.fallo);
		
		// Locking every button prevents a second tap on the same question during the pause; the
		// listeners bound in aleatorio make the buttons clickable again.
		btnOpcion1.setClickable(false);
		btnOpcion2.setClickable(false);
		btnOpcion3.setClickable(false);
		btnOpcion4.setClickable(false);

		// contador moves on before the pause, so the delayed aleatorio shows the next shuffled
		// question.
		contador++;
		
		if (sonido){
   			mp1.start();	
   		}
		
		// crono2 counts tenths, so in level 2 a correct answer adds 5 tenths to the shared clock.
		// Other levels stop the clock (the pending tick is removed) and refill it for the next
		// question.
		if (nivel == 2){
			crono2 = crono2 + 5;
		} else {
			crono2 = crono;
			mHandler.removeCallbacks(activarCronometro);
		}

		// After a 2 s pause the clock is restarted 500 ms later, unless the game has ended and its
		// screen is finishing. The next question loads only while unseen questions remain.
		new CountDownTimer(2000, 1000) {
		     public void onTick(long millisUntilFinished) {}
		     public void onFinish() {
		     	if (isFinishing()) return;
			    mHandler.removeCallbacks(activarCronometro);
		 		mHandler.postDelayed(activarCronometro, 500);
		 	  	if (contador != totl){
		 	  		aleatorio(); 
		 	  	}
		     }
		}.start();

    	// The tapped button turns to the right-answer colour and shows a +pt label that hides
    	// after 1000 ms.
    	switch (btn){
    		case 1:
    		    btnOpcion1.startAnimation(err);
    			btnOpcion1.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt1.setBackgroundColor(getResources().getColor(R.color.verde2));
    			txtPtbt1.setText("+" + pt);
    			txtPtbt1.setVisibility(View.VISIBLE);
    			txtPtbt1.setAnimation(pts_lateral);
    			txtPtbt1.setTextColor(getResources().getColor(R.color.letras2));
    			new CountDownTimer(1000, 1000) {
    			     public void onTick(long millisUntilFinished) {}
    			     public void onFinish() {
    			    	 txtPtbt1.setVisibility(View.GONE);
    			     }
    			}.start();
    			btnOpcion1.setBackgroundColor(getResources().getColor(R.color.texto_acierto));
    		break;
    		case 2:
    			btnOpcion2.startAnimation(err);
    			btnOpcion2.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt2.setBackgroundColor(getResources().getColor(R.color.verde2));
    			txtPtbt2.setText("+" + pt);
    			txtPtbt2.setVisibility(View.VISIBLE);
    			txtPtbt2.startAnimation(pts_lateral);
    			txtPtbt2.setTextColor(getResources().getColor(R.color.letras2));
    			new CountDownTimer(1000, 1000) {
    			     public void onTick(long millisUntilFinished) {}
    			     public void onFinish() {
    			    	 txtPtbt2.setVisibility(View.GONE);
    			     }
    			}.start();
    			btnOpcion2.setBackgroundColor(getResources().getColor(R.color.texto_acierto));
    		break;
    		case 3:
    			btnOpcion3.startAnimation(err);
    			btnOpcion3.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt3.setBackgroundColor(getResources().getColor(R.color.verde2));
    			txtPtbt3.setText("+" + pt);
    			txtPtbt3.setVisibility(View.VISIBLE);
    			txtPtbt3.setAnimation(pts_lateral);
    			txtPtbt3.setTextColor(getResources().getColor(R.color.letras2));
    			new CountDownTimer(1000, 1000) {
    			     public void onTick(long millisUntilFinished) {}
    			     public void onFinish() {
    			    	 txtPtbt3.setVisibility(View.GONE);
    			     }
    			}.start();
    			btnOpcion3.setBackgroundColor(getResources().getColor(R.color.texto_acierto));
    		break;
    		case 4:
    		    btnOpcion4.startAnimation(err);
    			btnOpcion4.setTextColor(getResources().getColor(R.color.letras2));
    			txtPtbt4.setBackgroundColor(getResources().getColor(R.color.verde2));
    			txtPtbt4.setText("+" + pt);
    			txtPtbt4.setVisibility(View.VISIBLE);
    			txtPtbt4.setAnimation(pts_lateral);
    			txtPtbt4.setTextColor(getResources().getColor(R.color.letras2));
    			new CountDownTimer(1000, 1000) {
    			     public void onTick(long millisUntilFinished) {}
    			     public void onFinish() {
    			    	 txtPtbt4.setVisibility(View.GONE);
    			     }
    			}.start();
    			btnOpcion4.setBackgroundColor(getResources().getColor(R.color.texto_acierto));
    		break;
    		default:
    			btnOpcion1.setTextColor(getResources().getColor(R.color.letras2));
    			btnOpcion2.setTextColor(getResources().getColor(R.color.letras2));
    			btnOpcion3.setTextColor(getResources().getColor(R.color.letras2));
    			btnOpcion4.setTextColor(getResources().getColor(R.color.letras2));
    		break;
    	}
		
		// pt is the value read at the last tick; e.g. answering with pt at 112 adds 112, and
		// answering after a timeout adds 0.
		puntuacion = puntuacion + pt;
		String punt = String.valueOf(puntuacion);
		txtPuntuacion.setText(punt);

		// The game ends after total_preguntas correct answers (15, or 25 in level 3); the pending
		// 2 s timer then sees isFinishing and does nothing.
		if (contador == total_preguntas){
			lanzarFinal();
		}

	}
	
	/**
	 * Returns a random permutation of 0 to digitos-1 by drawing values and rejecting those already
	 * taken. For genal(4) the draws 2, 2 (rejected), 0, 3, 1 give [2,0,3,1]. The do-while draws
	 * before its check, so digitos 0 makes nextInt(0) throw IllegalArgumentException. Late draws
	 * are mostly repeats, so larger inputs need more draws.
	 */
	public int[] genal (int digitos){
		int[] ndigitos = new int [(digitos)]; // Declaramos el array para alojar todos los números
		int nuevo;
		int total = 0;
		int aux = 0;
		
	    Random r = new Random(); //Definimos r de la clase Random

	   
	    do{
	    	nuevo = (r.nextInt(digitos)); 
	    	
	    	// Scans the values accepted so far; aux marks a repeat and is cleared after every
	    	// draw.
	    	for(int i = 0; i < total; i++) {
	    	if (nuevo == ndigitos[i]){
	    		aux = 1; 
	    	}
	      }
	      if (aux == 0){
	    	  ndigitos[total] = nuevo;
	    	  total ++; 
	    	  }
	      aux = 0;
	    }
	    while(total < digitos);

	  return (ndigitos);
		
	}
	
	/**
	 * One clock tick every 100 ms on mHandler, run on the main thread, so it can update views and
	 * share fields with the click handlers.
	 */
	private Runnable activarCronometro = new Runnable() {
	    public void run() {
  	    	
	    	txtCronometro.setTextColor(Color.argb(30, 33, 33, 33));
	    	
	    	// pt is read before the decrement, so answering during the first tenth of a 150 clock
	    	// earns 150.
	    	if (nivel != 2){
		    	pt = crono2;
	    	} else {
	    		pt = 1;
	    	}
		    	
	    	crono2 = crono2 - 1;
	    	
	    	// The display changes only on whole seconds: crono2 from 149 down to 141 keeps the old
	    	// text, and 140 shows 14.
	    	if (crono2%10 == 0){
	    		String cronometro = String.valueOf(crono2/10); 
        		txtCronometro.setText(cronometro);
	    	}
	    	
	    	// Removing first keeps only one tick pending, even if another path has posted one.
	    	mHandler.removeCallbacks(activarCronometro);
	    	
	    	mHandler.postDelayed(this, 100);
	    	
	        // When time runs out pt drops to 0, so a late correct answer scores nothing. The tick
	        // posted just above is removed, which stops the countdown, and crono2 is
	        // refilled for the next question. In level 2 the clock is shared across questions, so
	        // reaching 0 ends the game.
	        if (crono2 == 0){
	        	pt = 0;
	    		    txtCronometro.setText("0");
	    		    txtCronometro.setTextColor(Color.argb(60, 236, 87, 87));
	    		    mHandler.removeCallbacks(activarCronometro);
	            	crono2 = crono; //Reset de cronómetro	
	            	if (nivel == 2){
	            		lanzarFinal();
	            	}
	    	}   
	    }
	};
	
	/**
	 * Back leaves the game without showing a score and returns to MainActivity; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity (i);
	    	overridePendingTransition(R.anim.entrada2, R.anim.salida2);
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
}
