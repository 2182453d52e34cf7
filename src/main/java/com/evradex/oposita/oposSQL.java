/*
 * Builds the local SQLite database from a raw text resource in which every line is one SQL
 * statement, run in order. On a version upgrade it drops the "opos" table and runs the same script
 * again.
 */
package com.evradex.oposita;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class oposSQL extends SQLiteOpenHelper{
	
	Context context;

	public oposSQL(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
		
		this.context = context;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		                    

	
		// The reader created here is used only if the "Cp1252" decoder below is unavailable.
		InputStream isEntrada = context.getResources().openRawResource(R.raw.bdopos);
	    BufferedReader brLector = new BufferedReader(new InputStreamReader(isEntrada));
	    
	    try {
	    
		brLector = new BufferedReader(new InputStreamReader(isEntrada, "Cp1252")); // Codificamos el texto para que no salgan caracteres extraños
		
	    } catch (UnsupportedEncodingException e) {
	    
		Log.e("Codificación", e.getMessage());
		
	    }
	        
	    String linea = null; // Inicializamos para poder leer los datos fila por fila
	    
	    try {
			// Each line must be a complete statement. The first I/O or SQL error is logged and
			// ends the loop, so later lines are not run.
			while((linea = brLector.readLine()) != null){ 
				db.execSQL(linea); // Ejecutamos cada sentencia SQL del fichero
				Log.i("Inserccion!", linea);
			}
			}
		
	    catch (IOException e) { 
			Log.e("Archivo", e.getMessage());
		}
	    
	    catch (SQLException e) {
	    	Log.e("SQL", e.getMessage()); 
	    }
	    
	    finally {
	    	try { brLector.close(); } catch (IOException e) { Log.e("Archivo", e.getMessage()); }
	    }
	    	    
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		
		// The old and new version numbers are not consulted. Any upgrade rebuilds the table from
		// the script, so rows that are not in the script are lost.
		db.execSQL("DROP TABLE IF EXISTS opos"); 
		Log.w("Borrado", "Se borra la tabla y se crea de nuevo");
		onCreate(db);
	}
	
}
