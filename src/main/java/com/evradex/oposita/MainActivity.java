/*
 * Runs the start screen of a quiz game, choosing its labels and ranking icon from whether
 * preferences hold a user under "nombre", where the value "0" means nobody is logged in. Buttons
 * and images open the login, ranking, settings or game screens, or external profile pages, and the
 * login button logs out after a confirmation dialog that writes "0" back. The play button runs a
 * short countdown, then starts Juego with a game option. The arrow images and horizontal swipes
 * page the ViewFlipper. The shared flag turns swipes off once the countdown has begun.
 */
package com.evradex.oposita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class MainActivity extends Activity {
	TextView txtCabecerapr, txtCuenta, txtBienvenida, txtRegistrate;
	Button btnJugar, btnJugar2, btnJugar3;
	ImageView imgPlay, imgIzq, imgDrch, imgFacebook, imgTwitter, imgRanking, imgFlecha, imgLogin;
	ViewFlipper vf;
	/**
	 * Set to true on the first countdown tick and read by ListenerTouchViewFlipper; nothing sets
	 * it back to false, so swipes stay off for the rest of this activity's life.
	 */
	Boolean flag = false; /* Flag para control del ver contador*/
	/**
	 * Kept in a field so onDestroy can cancel it; otherwise onFinish could still start Juego after
	 * this screen is gone.
	 */
	CountDownTimer cuentaAtras; /* Cuenta atrás antes de jugar, cancelada al cerrarse la pantalla */
	/**
	 * X coordinate saved on ACTION_DOWN and compared with the ACTION_UP position to measure a
	 * swipe.
	 */
	public float init_x;
	/**
	 * Captured so the anonymous listeners can give the activity to AlertDialog.Builder, since
	 * inside them this refers to the listener.
	 */
	final Context context = this;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		/* Carga de las animaciones */
        Animation enca = AnimationUtils.loadAnimation(this, R.anim.encabezado);

		/* Obtener las id */
		imgIzq = (ImageView) findViewById(R.id.imgIzq);
		imgDrch = (ImageView) findViewById(R.id.imgDrch);
		imgFacebook = (ImageView) findViewById(R.id.imgFacebook);
		imgTwitter = (ImageView) findViewById(R.id.imgTwitter);
		imgRanking = (ImageView) findViewById(R.id.imgRanking);
		imgFlecha = (ImageView) findViewById(R.id.imgFlecha);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgLogin = (ImageView) findViewById(R.id.imgLogin);


		btnJugar = (Button) findViewById(R.id.btnJugar);
		btnJugar2 = (Button) findViewById(R.id.btnJugar2);
		btnJugar3 = (Button) findViewById(R.id.btnJugar3);

		txtCabecerapr = (TextView) findViewById(R.id.txtCabecerapr);
		txtCuenta = (TextView) findViewById(R.id.txtCuenta);
		txtBienvenida = (TextView) findViewById(R.id.txtBievenida);
		txtRegistrate = (TextView) findViewById(R.id.txtRegistrate);
		vf = (ViewFlipper) findViewById(R.id.details);

		/*Compruebo si existe algún usuario*/
		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		// "0" is both the default and the logged-out marker, so a stored name equal to "0" is
		// handled exactly like no user.
		String probado = prefs.getString("nombre", "0");

		if(probado.equals("0")){
			btnJugar2.setText("Iniciar sesión");
			txtRegistrate.setText("¡Regístrate!");
			imgLogin.setImageResource(R.drawable.login_blanco);
			imgRanking.setVisibility(View.GONE);

		}
		else {
			txtBienvenida.setText("¡Hola " + probado + "!");
			// imgFlecha is also hidden unconditionally further down, so it ends up hidden in both
			// branches.
			imgFlecha.setVisibility(View.GONE);
			txtRegistrate.setText("¿Listo para jugar?");
			btnJugar2.setText("Cerrar sesión");
			imgLogin.setImageResource(R.drawable.cerrar_sesion_blanco);
			imgRanking.setVisibility(View.VISIBLE);

		}


		/* Carga de los dos tipos fuentes */
		Typeface font = Typeface.createFromAsset(getAssets(), "Comfortaa-Regular.ttf");
		txtCabecerapr.setTypeface(font);
		btnJugar.setTypeface(font);
		btnJugar2.setTypeface(font);
		txtCabecerapr.startAnimation(enca);


		/* Fuente para el texto de registro */
		Typeface font2 = Typeface.createFromAsset(getAssets(), "FaracoHand.ttf");
		txtRegistrate.setTypeface(font2);
		
		   // One animation instance drives both the button and the play image, so they move
		   // together.
		   Animation btn1 = AnimationUtils.loadAnimation(this, R.anim.btn1); 
		   btnJugar.startAnimation(btn1);
		   imgPlay.startAnimation(btn1);
		   imgFlecha.setVisibility(View.GONE);

		   // Preferences are read again on each click rather than reusing probado, because the
		   // logout dialog can change the stored name while this screen is open; the click does
		   // nothing when someone is logged in.
		   txtRegistrate.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View view) {
				   SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				   String probado = prefs.getString("nombre", "0");

				   if(probado.equals("0")){
					   Intent i = new Intent(getApplicationContext(), Login.class);
					   startActivity(i);
					   // Finishing means Back from Login does not come back to this instance;
					   // overridePendingTransition after startActivity and finish swaps in the
					   // custom slide animations.
					   finish();
					   overridePendingTransition(R.anim.entrada, R.anim.salida);
				   }
			   }
		   });


		   imgRanking.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				   // The stored name is forwarded to Ranking under the same key, or "0" if nobody
				   // is stored.
				   String username = prefs.getString("nombre", "0");

			        Intent i = new Intent(getApplicationContext(), Ranking.class);
			        Bundle b = new Bundle();
			        b.putString("nombre", username);
			        i.putExtras(b);
			        startActivity(i);
					overridePendingTransition(R.anim.entrada, R.anim.salida);
					finish();
			     }
			   });

		   imgTwitter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	
					// No finish here, so this screen is still on the back stack when the user
					// returns from the browser.
					Intent twitter = new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/ExampleQuiz"));
					startActivity(twitter);
				
				}
			  });

			imgFacebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleQuiz"));
					startActivity(facebook);

				}
			});

		   btnJugar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Option 1 reaches Juego as the string "1" under "OPCION".
					lanzarJuego(1);
				}
			  });

		   btnJugar2.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

				   String probado = prefs.getString("nombre", "0");

				   // Logged out goes to Login; logged in asks for confirmation before logging out.
				   if(probado.equals("0")){
					   imgRanking.setVisibility(View.GONE);
					   Intent i = new Intent(getApplicationContext(), Login.class);
					   startActivity(i);
					   finish();
					   overridePendingTransition(R.anim.entrada, R.anim.salida);
				   }else{
					   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					   // set title
					   alertDialogBuilder.setTitle("Información");
					   // set dialog message
					   alertDialogBuilder
							   .setMessage("Seguro que quieres cerrar tú sesión " + probado)
							   .setCancelable(false)
							   .setPositiveButton("Si", new DialogInterface.OnClickListener() {
								   // Puts the widgets into the same state as the logged-out branch
								   // of onCreate, then stores the "0" marker.
								   public void onClick(DialogInterface dialog, int id) {
									   // if this button is clicked, log out
									   // and reset the user interface
									   imgRanking.setVisibility(View.GONE);
									   btnJugar2.setText("Iniciar sesión");
									   imgLogin.setImageResource(R.drawable.login_blanco);
									   txtBienvenida.setText(" ");
									   txtRegistrate.setText("¡Regístrate!");

									   SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
									   SharedPreferences.Editor editor = prefs.edit();
									   editor.putString("nombre", "0");
									   // commit writes synchronously, so later click handlers that
									   // re-read preferences already see "0".
									   editor.commit();
								   }
							   })
							   .setNegativeButton("No",new DialogInterface.OnClickListener() {
								   public void onClick(DialogInterface dialog, int id) {
									   // if this button is clicked, just close
									   // the dialog box and do nothing
									   dialog.cancel();
								   }
							   });

					   // create alert dialog
					   AlertDialog alertDialog = alertDialogBuilder.create();

					   // show it
					   alertDialog.show();

				   }
			   }
		   });

		   btnJugar3.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   // Settings replaces this screen, which is finished.
				   Intent i = new Intent(getApplicationContext(), Settings.class);
				   startActivity(i);
				   finish();
				   overridePendingTransition(R.anim.entrada, R.anim.salida);	
			   }
		   });
		   
		   // Same animation pair and direction as a swipe with distance greater than 20.
		   imgIzq.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v){			  
				  	vf.setInAnimation(inFromRightAnimation());  
					vf.setOutAnimation(outToLeftAnimation());
					vf.showPrevious(); 
			  }
		});  
		   
		   // Same animation pair and direction as a swipe with distance below -20.
		   imgDrch.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v){
				  	vf.setInAnimation(inFromLeftAnimation()); 
					vf.setOutAnimation(outToRightAnimation());
					vf.showNext(); 
			  }
		});  
		   
		vf.setOnTouchListener(new ListenerTouchViewFlipper());
	}

	/**
	 * Plays the header exit animation, then counts down over 2000 ms with ticks every 500 ms
	 * before opening Juego with opc.
	 */
	public void lanzarJuego(final int opc) {
		Animation enca_sa = AnimationUtils.loadAnimation(this, R.anim.encabezadosalida);
		txtCabecerapr.startAnimation(enca_sa);


	   /*Temporizador descendente con la cuenta atrás antes de jugar*/
	    cuentaAtras = new CountDownTimer(2000, 500) {
	    	// Shown value is cntdwn - 1 before the decrement: first tick shows "3" leaving 3,
	    	// second shows "2" leaving 2, third shows "1" leaving 1.
	    	int cntdwn = 4;
	    	String scntdwn;

	         public void onTick(long millisUntilFinished) {
	 		    // From here on the flipper touch listener ignores gestures.
	 		    flag = true;

	        	scntdwn = String.valueOf(cntdwn - 1);
	            // All other controls are hidden on every tick, leaving only the number; repeating
	            // this on later ticks changes nothing.
	            txtBienvenida.setVisibility(View.GONE);
	            txtCuenta.setText(scntdwn);
	            btnJugar.setVisibility(View.GONE);
	            imgPlay.setVisibility(View.GONE);
                txtCuenta.setVisibility(View.VISIBLE);
                imgDrch.setVisibility(View.GONE);
                imgIzq.setVisibility(View.GONE);
                imgFacebook.setVisibility(View.GONE);
                imgTwitter.setVisibility(View.GONE);
                imgRanking.setVisibility(View.GONE);
				imgFlecha.setVisibility(View.GONE);

				SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				String username = prefs.getString("nombre","0");
				// When logged out the text is replaced while hidden; the call below hides it in
				// both login states.
				if(username.equals("0")){
					txtRegistrate.setVisibility(View.GONE);
					txtRegistrate.setText("Registrate y sube la puntuación al ranking");
				}

                txtRegistrate.setVisibility(View.GONE);
	             cntdwn--;
	             // Reached after the third tick, which hides the header while "1" is on screen.
	             if (cntdwn == 1){
				  txtCabecerapr.setVisibility(View.GONE);
				 }  
	          }
			

	         /*Cuando finalice el temporizador, se pasa a jugar al juego*/
	         public void onFinish() {
				 Intent i = new Intent(getApplicationContext(), Juego.class);
				Bundle b = new Bundle();
				// "¡Ya!" is set just before Juego starts over this screen.
				txtCuenta.setText("¡Ya!");
				// The option travels as a string, so Juego has to read a String extra under
				// "OPCION".
				String ptf = String.valueOf(opc);
				b.putString("OPCION", ptf);
				i.putExtras(b);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.entrada, R.anim.salida);
	         }
	      }.start();
		
	 	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending ticks and the pending onFinish; the field is null if play was never
		// tapped.
		if (cuentaAtras != null) cuentaAtras.cancel();
	}

	/**
	 * Slides the incoming view from one full parent width to the right into place in 500 ms,
	 * speeding up; Y never moves. Paired with outToLeftAnimation.
	 */
	private Animation inFromRightAnimation() {       
        Animation inFromRight = new TranslateAnimation(  
                   Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,  
                   Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f  
           );  
        inFromRight.setDuration(500);  
        inFromRight.setInterpolator(new AccelerateInterpolator());  
        return inFromRight;  
   } 

	/**
	 * Moves the outgoing view from its place to one parent width to the left.
	 */
	private Animation outToLeftAnimation() {  
        Animation outtoLeft = new TranslateAnimation(  
                   Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,  
                   Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f  
           );  
        outtoLeft.setDuration(500);  
        outtoLeft.setInterpolator(new AccelerateInterpolator());  
        return outtoLeft;  
   }  
	/**
	 * Slides the incoming view from one parent width to the left into place.
	 */
	private Animation inFromLeftAnimation() {  
        Animation inFromLeft = new TranslateAnimation(  
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,  
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f  
        );  
        inFromLeft.setDuration(500);  
        inFromLeft.setInterpolator(new AccelerateInterpolator());  
        return inFromLeft;  
   }  
	/**
	 * Moves the outgoing view from its place to one parent width to the right.
	 */
	private Animation outToRightAnimation() {  
        Animation outtoRight = new TranslateAnimation(  
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,  
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f  
        );  
        outtoRight.setDuration(500);  
        outtoRight.setInterpolator(new AccelerateInterpolator());  
        return outtoRight;  
   }  

	/**
	 * Turns a horizontal drag on the flipper into a page change, using init_x from the enclosing
	 * activity.
	 */
	private class ListenerTouchViewFlipper implements View.OnTouchListener {
	    
	    public ListenerTouchViewFlipper() {
	    	
	    }

		@Override
		public boolean onTouch(View view, MotionEvent event) {		    
		    // Once the countdown has started, every event falls through to return false.
		    if(!flag) {
		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: 
		        {
		            init_x = event.getX();
		            // Returning true claims the gesture so the view is also sent the matching
		            // ACTION_UP.
		            return true;
		        }
		        case MotionEvent.ACTION_UP: 
		        {    
		            // Positive when the finger moved left: down at 300 and up at 250 gives 50,
		            // which passes the 20 threshold and shows the previous view; a move within 20
		            // either way does nothing.
		            float distance = init_x - event.getX();
		        /*Deslizar hacia la izquierda muestra la vista anterior y hacia la derecha la siguiente*/
		            if(distance > 20) {
					    	vf.setInAnimation(inFromRightAnimation());  
							vf.setOutAnimation(outToLeftAnimation());
							vf.showPrevious(); 
		            }
		            if(distance < -20) {
					    	vf.setInAnimation(inFromLeftAnimation()); 
							vf.setOutAnimation(outToRightAnimation());
							vf.showNext(); 
		            }
		            break;
		        }        
		        }
		    }
		    // Reached after ACTION_UP, for any other action, and for every event while flag is
		    // true.
		    return false;
		}
	}
	
}
