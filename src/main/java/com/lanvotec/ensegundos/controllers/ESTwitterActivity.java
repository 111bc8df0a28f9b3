/*
 * Shows recent tweets from one fixed account as a list. A background task fetches the user
 * timeline as JSON over plain HTTP and keeps each tweet's text field. On the UI thread it then
 * turns @mentions into profile links and parses each string as HTML for the list adapter. The
 * refresh menu item runs the same task again, and home restarts the package activity with
 * CLEAR_TOP.
 */
package com.lanvotec.ensegundos.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.utils.ESConstants;
import com.lanvotec.ensegundos.utils.ESUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class ESTwitterActivity extends SherlockListActivity {


	String MY_APP_TAG	= "com.codesnippit.android";
	/**
	 * Each background fetch replaces this whole list, and onPostExecute reads it; it starts empty,
	 * so an early read shows no rows.
	 */
	List<String> statuses = new ArrayList<String>();
	final Context activityContext = this;
	ESUtils esu = new ESUtils();	
	ESConstants esCons = new ESConstants();   
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);    	
    	
        BackgroundLoadListView task = new BackgroundLoadListView();
        task.execute();
	}
    
	@Override
	public void onStart() 
	{
	  super.onStart();
	  EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() 
	{
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	}	    
	 
	public List<String> fetchTwitterTimeline(String username, int count){
	   
	    // Builds the request from the screen name and count, sends it to the host on port 80 and
	    // collects each array element's text field in order. Any failure is printed and the items
	    // gathered so far are returned, so a network or parse error gives an empty or shorter list
	    // instead of an exception.
	    List<String> listItems = new ArrayList<String>();
	    String host = "api.twitter.com";
	    String TWITTER_URL = "http://" + host + "/1/statuses/user_timeline.json?screen_name=" + username + "&count=" + count + "&include_rts=true";  
	     
	    try{ 
	        HttpClient client = new DefaultHttpClient();
	        BasicHttpContext localContext = new BasicHttpContext();
	        HttpHost targetHost = new HttpHost(host, 80, "http");                      
	        HttpGet httpget = new HttpGet(TWITTER_URL);
	        httpget.setHeader("Content-Type","application/json");    
	             
	        HttpResponse response = client.execute(targetHost, httpget, localContext);
	        HttpEntity entity = response.getEntity();
	            
	        String content = EntityUtils.toString(entity);
	        JSONArray ja = new JSONArray(content.toString());    
	        
	        for (int i = 0; i < ja.length(); i++){
	            listItems.add(ja.getJSONObject(i).getString("text"));                   
	        }          
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    }
	    return listItems;
	}
	   
	/* *
	 * BackgroundLoadListView loads the tweets in the background
	 * and shows them in the list.
	 */
	public class BackgroundLoadListView extends AsyncTask<Void, Void, Void> 
	{	  
	    protected void onPostExecute(Void unused) 
	    {
	        Spanned[] htmlStrings = new Spanned[statuses.size()];
	                       
	        for (int i = 0; i < statuses.size(); i++)
	        {  
	            // The regex matches @ only where no word character comes before it, together with
	            // the first character of the name, and puts the profile prefix in front. In "hi
	            // @ann" the "@a" gets the prefix and the rest of the name follows unchanged, while
	            // "me@ann" is left alone because there is a word boundary between e and @.
	            String myText = statuses.get(i).toString().replaceAll("\\B@(\\w)", "http://twitter.com/@$1");
	            htmlStrings[i] = Html.fromHtml(myText);            
	        }         
	    
	        // The Spanned array is built fresh on each run, so the adapter always shows exactly
	        // the latest fetch.
	        setListAdapter(new ArrayAdapter<Spanned>(ESTwitterActivity.this, R.layout.list_item, htmlStrings));  
	        setSupportProgressBarIndeterminateVisibility(false);
	    }  
	  
	    protected void onPreExecute() 
	    {   
			setSupportProgressBarIndeterminateVisibility(true);
			
			// Offline only shows a message; doInBackground still runs, and its failed fetch
			// returns an empty list.
			if (!esu.isOnline(activityContext)) 
			{
				esu.showMessage("Sin conexi\u00f3n a la red", activityContext);					
			}	    	
	    } 
	 
	    /**Calls fetchTwitterTimeline method to get the "text"
	     of each tweet */ 
	    protected Void doInBackground(Void... arg0) 
	    {
	           
	        // Requests up to 50 tweets; the number goes into the request's count parameter.
	        statuses = fetchTwitterTimeline("sampleuser", 50);
	        return null;
	    }
	}
       
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    getSupportMenuInflater().inflate(R.menu.esmenutwitter, menu);
	    return true;
	}
	    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
	    boolean returnBoolean = true;
	  
	    Intent omESIntent = new Intent();
	    switch (item.getItemId()) 
	    {
	        case R.id.menu_refresh:
	        	// Each refresh starts a new task without cancelling an earlier one, so whichever
	        	// finishes last sets the adapter.
	        	BackgroundLoadListView task = new BackgroundLoadListView();
	        	task.execute();	            	
				break;
	        case android.R.id.home:
				omESIntent.setClass(this, ESPackageActivity.class);
				omESIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
				startActivity(omESIntent);  
				break;
	        default:
	            returnBoolean = super.onOptionsItemSelected(item);
	    }	  
	    return returnBoolean; 
	}	
	
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }	
}
