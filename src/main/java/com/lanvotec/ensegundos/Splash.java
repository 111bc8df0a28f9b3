/*
 * Shows the startup screen with one of three banner images picked at random. It then loads the
 * stored settings categories in the background and opens either the package screen or the category
 * settings screen, depending on whether any exist. Analytics tracking follows onStart and onStop,
 * and the activity finishes itself whenever it pauses.
 */
package com.lanvotec.ensegundos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.lanvotec.ensegundos.controllers.ESPackageActivity;
import com.lanvotec.ensegundos.controllers.ESSettingsCategoriesActivity;
import com.lanvotec.ensegundos.managers.CategoriesManager;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.utils.ESConstants;
import com.lanvotec.ensegundos.utils.ESUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("deprecation")
public class Splash extends SherlockActivity{
	List<ESPackageCategory> categorias = new ArrayList<ESPackageCategory>();
	/**
	 * Picks the next screen: true opens category settings and false opens the package screen. It
	 * stays true when loading fails.
	 */
	Boolean setSettings=true;
	final Context activityContext= this;
	ESUtils esu = new ESUtils();
	CategoriesManager cm = null;
	ESConstants esCons = new ESConstants();
	/**.
	 * onCreate
	 * @param omESBundle, Array
	 */
	@Override
	protected void onCreate(final Bundle omESBundle){
		super.onCreate(omESBundle);
		this.setContentView(R.layout.splash);
		this.getBanner();
		Thread timer = new Thread() {
			public void run(){
				try{
					sleep(5000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		};
		timer.start();	
		ClientLoadingTask task = new ClientLoadingTask();
		task.execute(new String[] { "get" });
	}
	/**.
     * onStart, Before to access of user interface
     */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	/**.
     * onStop, After access of user interface
     */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	/**.
     * onPause,When pressed the button back
     */
	protected void onPause() {
	    super.onPause();
	    // This also runs when the splash starts the next activity and pauses, so pressing back
	    // from that screen does not return here.
	    finish();
	}
	/**.
	 * 
	 * @method getBanner, method to change the splash..
	 */
	protected void getBanner(){
		// nextInt(4) yields 0 to 3 and 0 is mapped to 1, so splash1 appears about half the time
		// and splash2 and splash3 a quarter each.
		int randint = Math.abs(new Random().nextInt(4));
		if(randint==0){randint=1;}
		else if (randint>3){randint=3;}
		ImageView ivSplashBanner = (ImageView) this.findViewById(R.id.iv_es_splash);
		if(randint==1){
			ivSplashBanner.setImageResource(R.drawable.splash1);
		}else if(randint==2){
			ivSplashBanner.setImageResource(R.drawable.splash2);
		}else if(randint==3){
			ivSplashBanner.setImageResource(R.drawable.splash3);
		}
	}
	 /**
	  * Loads the categories on a worker thread, then switches screens from onPostExecute on the UI
	  * thread.
	  */
	 @SuppressLint("HandlerLeak")
	/**.
	  * private class ClientLoadingTask. Asynctask class to load the categories.
	  * Use to asynchronous call of CategoriesManager.class
	  */
	private class ClientLoadingTask extends AsyncTask<String, String, String> {
		/**.
		 * onPreExecute
		 */
		@Override
		protected void onPreExecute() {
			Splash.this.setSupportProgressBarIndeterminateVisibility(true);
			// Resets the shared list so that an earlier result cannot carry into this run.
			categorias = new ArrayList<ESPackageCategory>();
		}
		
		 /**.
		  * doInBackground, Call of the CategoriesManager class methods
		  * @param urls, String Array
		  * @return empty String
		  */
		@Override
		protected String doInBackground(String... urls) {
			try {
				cm = new CategoriesManager(activityContext);	
				if(urls[0].toString() == "get")
				{						
					categorias = cm.getCategories("settings");
					if(categorias.size() > 0)
					{
						// A non-empty settings list sends the user straight to ESPackageActivity.
						// An empty one, or an exception, leaves setSettings true.
						setSettings = false;
					}else{						
						setSettings = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		/**.
		 * onProgressUpdate;
		 * @param values , String Array
		 */
		@Override
	    protected void onProgressUpdate(String... values) {
	        super.onProgressUpdate(values[0]);
	        esu.showMessage(values[0].toString(), activityContext);     
	    }
		/**.
		 * onPostExecute;
		 * @param result, String value
		 */
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, so it sees the setSettings value written
			// on the worker thread.
			Splash.this.setSupportProgressBarIndeterminateVisibility(false);
				/************************
				 * Object of Intent class		 * 
				 ************************/
				Intent omESIntent = new Intent();					
					if(setSettings){
						omESIntent.setClass(activityContext, ESSettingsCategoriesActivity.class);
					}else{
						omESIntent.setClass(activityContext, ESPackageActivity.class);
					}
				Splash.this.startActivity(omESIntent);
				
		}
	}
}
