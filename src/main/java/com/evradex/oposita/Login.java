/*
 * Runs the login and registration screen. It starts in login mode, but hides the form when a name
 * longer than one character is saved under 'nombre' in MisPreferencias. Pressing txtRegistro sets
 * reg to 1 and shows the email and repeat-password fields, and the button then checks the form
 * locally first. Both modes post the form and a persistent device id to the same URL through
 * AsyncHttpHandler, whose numeric reply decides the outcome: codes 2 and 5 save the name and open
 * MainActivity, while 1, 4, 6 and unreadable replies show a message and re-enable the button.
 */
package com.evradex.oposita;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Login extends Activity {
	
	// Variables 
	TextView txtCabeceraLogin, txtLogin, etxtnombre, etxtpassword, txtRegistro;
	/**
	 * Disabled in onPreExecute and re-enabled by onPostExecute only for an unreadable reply or
	 * codes 1, 4 and 6, so a second request cannot start while one is running.
	 */
	Button btniniciar;
	EditText etxtemail, etxtpassword2;
	ProgressBar prbrLogin;
	/**
	 * Form mode shared with AsyncHttpHandler: 0 means login, 1 means registration. Only the
	 * txtRegistro listener changes it, and nothing here sets it back to 0.
	 */
	int reg = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Quita barra y titulo
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Both window calls come before setContentView, because requestWindowFeature throws once
	    // content has been set.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		setContentView(R.layout.login);
		
		//Instancio todas las variables en el xml
		txtCabeceraLogin = (TextView) findViewById(R.id.txtCabeceraLogin);
		txtLogin = (TextView) findViewById(R.id.txtLogin);
		etxtnombre = (EditText) findViewById(R.id.etxtnombre);
		etxtpassword = (EditText) findViewById(R.id.etxtpassword);
		btniniciar = (Button) findViewById(R.id.btniniciar);
		etxtemail = (EditText) findViewById(R.id.etxtEmail);
		etxtpassword2 = (EditText) findViewById(R.id.etxtPassword2);
		txtRegistro = (TextView) findViewById(R.id.txtRegistro);
		prbrLogin = (ProgressBar) findViewById(R.id.prbrLogin);
		
		// The progress bar stays hidden until onPreExecute shows it; the email and second password
		// fields appear only in registration mode.
		prbrLogin.setVisibility(View.GONE);
		
		etxtemail.setVisibility(View.GONE);
		etxtpassword2.setVisibility(View.GONE);
		
		// Instancio la variable del sharedpreference para consultar los datos guardados por el login
		String probado = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getString("nombre", "0");
	
		// Esto esquiva el logearse o registrarse cuando ya se ha hecho anteriormente el login
		if (probado.length() > 1) {
			// The default '0' has length 1, so the form stays when no name was saved; a saved name
			// such as 'ana' (length 3) hides the button, both fields and the registration link.
			btniniciar.setVisibility(View.GONE);
			etxtnombre.setVisibility(View.GONE);
			etxtpassword.setVisibility(View.GONE);
			txtRegistro.setVisibility(View.GONE);
		}
	
		// Evento para hacer que la vista de la pantalla login cambie a registrarse
		txtRegistro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears name and password so values typed for login are not carried into
				// registration, and makes the link unclickable so the switch happens only once.
				txtRegistro.setTextColor(getResources().getColor(R.color.verde));
				txtLogin.setText("Registro");
				etxtemail.setVisibility(View.VISIBLE);
				etxtpassword2.setVisibility(View.VISIBLE);
				etxtnombre.setText("");
				etxtpassword.setText("");
				txtRegistro.setVisibility(View.GONE);
				btniniciar.setText("Registrar");
				btniniciar.setBackgroundResource(R.drawable.boton3);
				txtRegistro.setClickable(false);
				reg = 1;
			}
		});
		
		// The font is read from the app's assets folder on every onCreate and applied only to the
		// two header texts.
		Typeface font = Typeface.createFromAsset(getAssets(), "Comfortaa-Regular.ttf");
		txtCabeceraLogin.setTypeface(font);
		txtLogin.setTypeface(font);
		
		// Evento para el boton de registrarse e iniciar sesión y validación de campos
		btniniciar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Cuando se hace click en el boton se quita la posibilidad de hacer click en el texto de registro
				txtRegistro.setClickable(false);
				// From the first press on, txtRegistro serves as the status line: it is shown
				// again, since registration mode had hidden it, but stays unclickable, so it can
				// no longer switch modes.
				txtRegistro.setVisibility(View.VISIBLE);
				
				// Si reg es igual que 0 significa que estamos probando a iniciar sesión, en caso contrario queremos probar a registrarnos
				if (reg == 0) {
					// Compruebo que el dispositivo esté conectado a internet
					if (isOnline()) {
					    // In login mode no local validation runs; name and password are sent
					    // exactly as typed.
					    AsyncHttpHandler data = new AsyncHttpHandler();
					        data.execute("https://ranking.example/registro.php"); //En caso de estarlo intentamos iniciar sesión con los datos de los campos existentes		
					} else { // En caso de no estarlo muestro un mensaje diciendo que no se puede
				    	Toast.makeText(getApplicationContext(), "Necesitas acceso a internet para poder iniciar sesión", Toast.LENGTH_LONG).show();
				    } 
				} else { // En caso de no estar registro se comprueban todos los campos del formulario
					// Color de texto a rojo
					txtRegistro.setTextColor(getResources().getColor(R.color.texto_error));
					// Si el tamaño de todos los campos es igual a 0 significa que no se ha escrito nada en los campos
					if (etxtnombre.getText().toString().length() == 0 && etxtemail.getText().toString().length() == 0 && etxtpassword.getText().toString().length() == 0 && etxtpassword2.getText().toString().length() == 0) {
						 // This message appears only when all four fields are empty; if only some
						 // are, the checks below run in order and the first failure is shown, e.g.
						 // name 'ab' gives the too-short name message.
						 txtRegistro.setText ("Faltan campos por cubrir");
					} else if (etxtnombre.getText().toString().length()>2) { // En caso de que tenga datos se prueba que la longitud del campo nombre sea mayor que 2 caracteres
						// Both limits are strict: a name needs at least 3 characters and a
						// password at least 6, so '12345' is rejected.
						if (etxtpassword.getText().toString().length()>5) { // Si se cumple se prueba la longitud del campo password que sea mayor que 5 caracteres
							// The two passwords are compared with equals, so case and every
							// character must match.
							if (etxtpassword.getText().toString().equals(etxtpassword2.getText().toString())) { 
								// Si es mayor de 5 se comprueba que ambos campos password sean iguales
								if (etxtnombre.getText().toString().indexOf(" ") == -1 
									&& etxtpassword.getText().toString().indexOf(" ")== -1 
									&& etxtemail.getText().toString().indexOf(" ")== -1       //No se permiten espacios ni caracteres especiales
									&& etxtnombre.getText().toString().matches("^[a-zA-Z0-9]*$")
									&& etxtemail.getText().toString().indexOf("'") == -1
							        && etxtemail.getText().toString().indexOf("\"") == -1) {  
									if (etxtemail.getText().toString().indexOf("@") >=0 && etxtemail.getText().toString().indexOf(".") >= 1) { // Se comprueba si el email es válido
										// Clears the previous error so that only the server's
										// result shows next.
										txtRegistro.setText("");
										// En caso de serlo se comprueba que tenemos conexión a internet de nuevo y si es así realizo el registro
										if (isOnline()) {
										    // Connectivity is checked only after validation
										    // passes, so form errors are reported even while
										    // offline.
										    AsyncHttpHandler data = new AsyncHttpHandler();
										        data.execute("https://ranking.example/registro.php");
										} else {
									    	Toast toastNet = Toast.makeText(getApplicationContext(), "Necesitas acceso a internet para poder registrarte", Toast.LENGTH_LONG);
											toastNet.show();
									    }
									} else {
										txtRegistro.setText("El email no es valido");		
									}
								} else {
									// Reached when the name holds anything but ASCII letters and
									// digits, the password has a space, or the email has a space,
									// a single quote or a double quote.
									txtRegistro.setText("No se permiten espacios o caracteres especiales");			
								}
							} else {
								txtRegistro.setText("La contraseña no coincide");
							}
						} else {
							txtRegistro.setText("Contraseña demasiado corta");
						}
					} else {
						txtRegistro.setText("El nombre es demasiado corto");
					}
				}
			}
		});

	}
	
	//Evento para saber si se ha presionado una tecla
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// En caso de ser la tecla volver se abre la aplicación principal y se termina la activity actual
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key so the default back handling does not also run;
			// every other key goes to the superclass.
			finish();
			Intent i=new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.entrada2, R.anim.salida2); //Animación para evitar que la activity entre bruscamente
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	// Función que comprueba que estemos conectado a internet
	public boolean isOnline() {
	    // getActiveNetworkInfo returns null when there is no default network, which counts as
	    // offline, as does a network that exists but is not connected.
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Used both as the preferences file name and as the entry name inside it.
	 */
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	/**
	 * In-memory cache shared by all instances; once it is set, id() never reads the preferences
	 * again in this process.
	 */
	private static String uniqueID = null;
	
	// Función para obtener una id propia del dispositivo, que se genera una vez y se guarda en las preferencias
	public synchronized static String id(Context context) {
	    // Synchronized on the class so that two threads making the first call together cannot each
	    // create a different UUID. A new random UUID is saved with commit, which writes
	    // synchronously, so later runs read the same id back.
	    if (uniqueID == null) {
	        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
	        uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
	        if (uniqueID == null) {
	            uniqueID = UUID.randomUUID().toString();
	            SharedPreferences.Editor editor = sharedPrefs.edit();
	            editor.putString(PREF_UNIQUE_ID, uniqueID);
	            editor.commit();
	        }
	    }
	    return uniqueID;
	}
	
	// Clase asíncrona para mandar los datos al servidor y proseguir el registro/login sin que se paralize la aplicación
	private class AsyncHttpHandler extends AsyncTask<String, Void, String> {

		// Esta parte del asíncrono sucede antes de hacer todo
		protected void onPreExecute() {
			// Muestro la barra de carga y quito la posibilidad de hacer click en el botón de registrarse e iniciar sesión
			prbrLogin.setVisibility(View.VISIBLE);
			// onPreExecute runs on the UI thread before doInBackground starts, so the button is
			// already blocked when the request goes out.
			btniniciar.setClickable(false);
		}

		// Esta parte del asíncrono sucede a la vez, por decirlo de alguna manera es la función principal
	    protected String doInBackground(String... posturl) {
	        try {
	        	// Selecciono el POST y añado la url con el php que necesito
	            HttpClient httpclient = new DefaultHttpClient();
	            // Only the first URL argument is used; both modes pass the same URL, and the
	            // registro field tells the server which action to run.
	            HttpPost httppost = new HttpPost(posturl[0]);
	            
	            // Creo un arraylist con todos los valores que voy a enviar al php
	            List<NameValuePair> postValores = new ArrayList<NameValuePair>();
	            // The same fields go out in both modes; in login mode the hidden email field is
	            // sent with whatever text it holds.
	            postValores.add(new BasicNameValuePair("email", etxtemail.getText().toString()));
	            postValores.add(new BasicNameValuePair("nombre", etxtnombre.getText().toString()));
	            // registro is '0' for login and '1' for registration, taken from reg at the moment
	            // the task runs.
	            if (reg == 0) {
	            	postValores.add(new BasicNameValuePair("registro", "0"));
				} else {
	            	postValores.add(new BasicNameValuePair("registro", "1"));
				}
	            postValores.add(new BasicNameValuePair("password", etxtpassword.getText().toString()));
	            //Añado la id propia del dispositivo
	            String deviceID= id(getApplicationContext());
	            postValores.add(new BasicNameValuePair("id_dispositivo", deviceID));
	            // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
	            // body.
	            httppost.setEntity(new UrlEncodedFormEntity(postValores));

	            HttpResponse resp = httpclient.execute(httppost);
	            HttpEntity ent = resp.getEntity();

	            // The whole response body is returned as text for onPostExecute to parse.
	            return EntityUtils.toString(ent);

	        } catch (Exception e) {
	            // Any failure, from name lookup to I/O, comes back as the exception's text, which
	            // starts with its class name and so never parses as a number; onPostExecute then
	            // shows the connection message.
	            return e.toString();
	        }
	    }

	    // Esta parte sucede despues de que todo haya terminado
	    protected void onPostExecute(String result) {
	    	// Oculto la barra
	    	prbrLogin.setVisibility(View.GONE);
			
	    	//Instancio la variable sharedpreference para poder dentro guardar las preferencias que queremos
			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			// The editor is created for every reply but committed only for codes 2 and 5.
			SharedPreferences.Editor editor = prefs.edit();
			
			//Preparo un intent para abrir la aplicación principal
	    	Intent i = new Intent(getApplicationContext(), MainActivity.class);

	    	// Si la respuesta no es un número (por ejemplo un error de conexión) lo digo y permito volver a intentarlo
	    	int codigo;
	    	try {
	    		// The body must be a bare integer: parseInt rejects surrounding spaces or a
	    		// trailing newline, so '2\n' goes to the catch just like an error text. The 0 set
	    		// there matches no case below, so the connection message and the re-enabled button
	    		// are the only effect.
	    		codigo = Integer.parseInt(result);
	    	} catch (NumberFormatException e) {
	    		codigo = 0;
	    		btniniciar.setClickable(true);
	    		txtRegistro.setText("No se ha podido conectar con el servidor");
	    		txtRegistro.setTextColor(getResources().getColor(R.color.texto_error));
	    	}

	    	// A este switch se le introduce un resultado y según el valor se harán acciones distintas
			switch (codigo) {
				// Codes with no case here, 0 included, change nothing further. Code 1 is treated
				// as a wrong name or password.
				case 1: // El valor del resultado es 1 (login incorrecto)
					// Escribo un mensaje de fallo y permito volver a intentarlo
					txtRegistro.setText("Contraseña o usuario incorrecto");
					btniniciar.setClickable(true);
					// Todo el texto se torna rojo
					txtRegistro.setTextColor(getResources().getColor(R.color.texto_error));
			    break;
			    // Saves the typed name under 'nombre', the key onCreate checks to skip the form on
			    // the next start, then closes this screen and opens MainActivity.
			    case 2:  // El valor del resultado es 2 (login correcto)
			    	// Escribo un mensaje en el textview del registro
					txtRegistro.setText("Bienvenido "+etxtnombre.getText().toString()+"");
					txtRegistro.setTextColor(getResources().getColor(R.color.texto_acierto));
					//Añado la información al shared preferences
					editor.putString("nombre", etxtnombre.getText().toString());
					editor.commit();
					// Finalizo la activity actual y abro la principal con una animación
					finish();
					startActivity(i);
					overridePendingTransition(R.anim.entrada, R.anim.salida);			
				break;
			    // Codes 4 and 6 are registration refusals: the name or the email is already taken.
			    case 4:  // El valor del resultado es 4 (El nombre de usuario ya existe)
					// Escribo un mensaje de fallo y permito volver a intentarlo
			    	txtRegistro.setText("El nombre de usuario ya existe");
					txtRegistro.setTextColor(getResources().getColor(R.color.texto_error));
					btniniciar.setClickable(true);
				break;
			    case 6:  // El valor del resultado es 6 (Correo ya en uso)
					// Escribo un mensaje de fallo y permito volver a intentarlo
			    	txtRegistro.setText("Este correo ya tiene una cuenta");
					txtRegistro.setTextColor(getResources().getColor(R.color.texto_error));
					btniniciar.setClickable(true);
				break;
			    // Saves the name just as case 2 does, so a new registration also skips the form on
			    // the next start.
			    case 5:  // El valor del resultado es 5 (Registro correcto)
			    	//Añado la información al shared preferences
					editor.putString("nombre", etxtnombre.getText().toString());
					editor.commit();
					// Finalizo la activity actual y abro la principal con una animación
					finish();
					startActivity(i);
					overridePendingTransition(R.anim.entrada, R.anim.salida);
					txtRegistro.setText("Se ha registrado correctamente");
					txtRegistro.setTextColor(getResources().getColor(R.color.texto_acierto));
				break;
	
			}
	    }
	}
}
