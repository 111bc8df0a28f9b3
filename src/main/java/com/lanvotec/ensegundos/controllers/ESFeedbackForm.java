/*
 * Collects a news tip or comment and hands it to a mail-capable app through a send chooser. The
 * send item in the action bar menu calls sendFeedback, which reads the form fields, builds the
 * body text and opens the chooser. The up item returns to ESPackageActivity. Analytics tracking
 * follows onStart and onStop.
 */
package com.lanvotec.ensegundos.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.utils.ESConstants;
import com.google.analytics.tracking.android.EasyTracker;

public class ESFeedbackForm extends SherlockActivity {

	final Context activityContext = this;
	ESConstants esCons=new ESConstants();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.feedbakform);
	}
	
	@Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
	
    /**
     * Builds the body from the comment field. When the anonymous box is unchecked, it appends
     * name, email and phone, each after a blank line, then the footer. Empty fields still add
     * their separators. When the box is checked, the contact fields are never read, and a request
     * to protect the sender's identity takes their place.
     */
    private void sendFeedback() {
	    
    	EditText etComentario = (EditText) findViewById(R.id.editText1);
    	CheckBox cbAnonimo = (CheckBox) findViewById(R.id.checkBox2);
    	String strMensaje = etComentario.getText().toString();
    	
    	if(!cbAnonimo.isChecked()) {
    		EditText etNombre = (EditText) findViewById(R.id.editText2);
    		EditText etCorreo = (EditText) findViewById(R.id.editText3);
    		EditText etTelefono = (EditText) findViewById(R.id.editText4);
        	strMensaje = strMensaje + "\n\n" + etNombre.getText().toString();
        	strMensaje = strMensaje + "\n\n" +etCorreo.getText().toString();
        	strMensaje = strMensaje + "\n\n" +etTelefono.getText().toString();
        	strMensaje = strMensaje + "\n\n\n\n" +"ENVIADO DESDE LA APLICACION PARA ANDROID DE NOTICIAS.EXAMPLE";
        	strMensaje = strMensaje + "\n\n";
    	} else {
    		strMensaje = strMensaje + "\n\n" +"FAVOR PROTEGER MI IDENTIDAD.";
    		strMensaje = strMensaje + "\n\n\n\n" +"ENVIADO DESDE LA APLICACION PARA ANDROID DE NOTICIAS.EXAMPLE";
    	}
    	
    	Intent shareIntent = new Intent();
    	shareIntent.setAction(Intent.ACTION_SEND);
    	// EXTRA_EMAIL must be a String array. A single String here would not fill in the
    	// recipient.
    	shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "aportes@noticias.example" });
    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Noticia, Nota de Prensa y/o Colaboración");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, strMensaje);
    	shareIntent.setType("text/plain");
    	// createChooser asks the user to pick an app every time instead of using a remembered
    	// default. The method returns once the chooser opens, not when the message is actually
    	// sent.
    	startActivity(Intent.createChooser(shareIntent, "Enviar aporte..."));
    	
    	EasyTracker.getInstance().setContext(activityContext);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.esmenufeedback, menu);
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items leave this true. Only unknown ids take the superclass result.
		boolean wasOptionSelected = true;
		final Intent omESIntent = new Intent();
    	
		switch (item.getItemId()) {

		case R.id.menu_send_report:
        	sendFeedback();
            break;
        case android.R.id.home:
        	omESIntent.setClass(this, ESPackageActivity.class);
			omESIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(omESIntent);
        	break;
		default:
			wasOptionSelected = super.onOptionsItemSelected(item);
		}
	
		return wasOptionSelected;
    	
	}   
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}
	
}
