/*
 * Lets the user choose which news categories to show. A loading task fills the list from the local
 * category store, and it fetches from the server first when the store is empty or when refresh is
 * chosen. The result goes to an adapter whose rows call back into this activity for each checkbox.
 * A toggle is saved at once through the category DAO; the older path stores the id and flag in
 * fields, and a second task reads them to download that category's news before saving. Back, home
 * and save each restart the package activity with CLEAR_TOP, and onPause finishes this one.
 */
package com.lanvotec.ensegundos.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageNewDAO;
import com.lanvotec.ensegundos.managers.CategoriesManager;
import com.lanvotec.ensegundos.managers.NewsManager;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.lanvotec.ensegundos.utils.ESConstants;
import com.lanvotec.ensegundos.utils.ESSettingsCategoriesAdapter;
import com.lanvotec.ensegundos.utils.ESUtils;
import com.lanvotec.ensegundos.vos.ESResultCategoryVO;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ESSettingsCategoriesActivity extends SherlockListActivity
{		
	ESSettingsCategoriesAdapter adapter;
	/**
	 * The loading task writes this on its worker thread and reads it in onPostExecute;
	 * onPreExecute first replaces it with an empty list, so a failed load shows no rows rather
	 * than old ones.
	 */
	List<ESPackageCategory> categorias = new ArrayList<ESPackageCategory>();
	/**
	 * Each loading task creates this in onPreExecute and dismisses it in onPostExecute; it is null
	 * until the first task starts.
	 */
	ProgressDialog dialog = null;
	CategoriesManager cm = null;	
	ESUtils esu = new ESUtils();
	ListView lvCategories;
	RelativeLayout rlNewsDetails = null;	
	final Context activityContext = this;
	ESPackageNewDAO esNewsDAO = null; 
	ESPackageCategoryDAO esCatDAO = null;
	Integer currentNewsId = 0;
	/**
	 * strRefresh is the task argument that forces a server refresh; strSettings is the mode passed
	 * to every CategoriesManager call.
	 */
	final String strRefresh = "refresh"; 
	final String strSettings = "settings";
	ESConstants esCons = new ESConstants();	
	/**
	 * categoryId and cbIsChecked carry one toggle from saveCategoryClickOld to setNews, which
	 * reads them only when it runs on the worker thread.
	 */
	int categoryId;
	Boolean cbIsChecked;
	NewsManager nm = new NewsManager(activityContext);
	
   @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        
		// Must be requested before setContentView; it enables the action bar spinner that both
		// tasks switch on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);		
        
		setContentView(R.layout.essettingscategories);
		esNewsDAO = new ESPackageNewDAO(activityContext);	
		esCatDAO = new ESPackageCategoryDAO(activityContext);
		
	    // The "get" argument reads stored categories and contacts the server only when none are
	    // stored.
	    ClientLoadingTask task = new ClientLoadingTask();
	    task.execute(new String[] { "get" });		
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
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getSupportMenuInflater().inflate(R.menu.esmenucategories, menu);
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
            	// Starts another loading task with strRefresh, which asks the server for
            	// categories before reading the store again.
            	ClientLoadingTask task = new ClientLoadingTask();
            	task.execute(new String[] { this.strRefresh });
                break;
            case R.id.menu_save:            	
            	// Save only navigates; nothing is written here.
            	omESIntent.setClass(this, ESPackageActivity.class);
				omESIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
                startActivity(omESIntent);  	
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
    protected void onPause() 
    {
        super.onPause();
        // Because the activity finishes on pause, leaving the screen by any route destroys it, and
        // reopening it runs onCreate and a fresh load.
        finish();    	
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) 
    {
        // Keys other than back return false without reaching the superclass; back opens the
        // package activity and then lets the default handling close this one.
        boolean returnFlag = false;
        Intent omESIntent = new Intent();        
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
        	omESIntent.setClass(this, ESPackageActivity.class);
			omESIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
            startActivity(omESIntent);         	
        	returnFlag = super.onKeyDown(keyCode, event);
        }
        
        return returnFlag;
    }    
	
	public void setMasterBanner()
	{
		// nextInt(5) gives 0 to 4; 0 is folded into 1 and 4 into 3, so banner1 and banner3 each
		// come up two times in five and banner2 one time in five. For example, a draw of 4 becomes
		// 3 and shows banner3.
		Random randomGenerator = new Random();		
		int randint = Math.abs(randomGenerator.nextInt(5));
		if(randint == 0)
		{
			randint = 1;
		}
		else if(randint > 3)
		{
			randint = 3;
		}
		
		ImageView ivMasterBanner = (ImageView) findViewById(R.id.ivMasterBanner);
		
        if(randint==1)
		{
		  ivMasterBanner.setImageResource(R.drawable.banner1);			
		}
		else if(randint==2)
		{
	      ivMasterBanner.setImageResource(R.drawable.banner2);				  
		}
		else if(randint==3)
		{
	      ivMasterBanner.setImageResource(R.drawable.banner3);				    		}
	}
	
    
	public void setNewsBanner()
	{
		// Uses the same weighted draw as setMasterBanner, applied to the news banner view.
		Random randomGenerator = new Random();		
		int randint = Math.abs(randomGenerator.nextInt(5));
		if(randint == 0)
		{
			randint = 1;
		}
		else if(randint > 3)
		{
			randint = 3;
		}
		
		ImageView ivNewsBanner = (ImageView) findViewById(R.id.ivNewsBanner);
		
        if(randint==1)
		{
		  ivNewsBanner.setImageResource(R.drawable.banner1);			
		}
		else if(randint==2)
		{
	      ivNewsBanner.setImageResource(R.drawable.banner2);				  
		}
		else if(randint==3)
		{
	      ivNewsBanner.setImageResource(R.drawable.banner3);				    		}
	}
    
	private class ClientLoadingTask extends AsyncTask<String, String, String>
	{
		@Override
	    protected void onPreExecute()
	    {		
			setSupportProgressBarIndeterminateVisibility(true);
			categorias = new ArrayList<ESPackageCategory>();
			dialog = new ProgressDialog(activityContext);
			
			// When offline the dialog is created but not shown, so onPostExecute can still dismiss
			// it; the load runs anyway.
			if (esu.isOnline(activityContext)) 
			{
				dialog.setTitle("Noticias.example");
				dialog.setMessage("Cargando, por favor espere...");				
				dialog.setCancelable(false);				
				dialog.show();
			}    			
			else 
			{
				esu.showMessage("Sin conexi\u00f3n a la red", activityContext);					
			}	
	    }
	 
	    @Override
	    protected String doInBackground(String ...args) 
	    {
	    	try
	    	{
	    		ESResultCategoryVO resVO = null;
	 	    	cm = new CategoriesManager(activityContext);
		    	
		    	if(args[0].toString() == "refresh")
		    	{		    		
		    		resVO = cm.setCategories(strSettings);		
					// Sends the server's result message to onProgressUpdate, which shows it on the
					// UI thread.
					publishProgress(resVO.getMessage());
					
		    		categorias = cm.getCategories(strSettings);					
		    	}
		    	else
		    	{
		    		
		    		categorias = cm.getCategories(strSettings);
					// Nothing stored yet
					if(categorias.size() == 0)
					{
						// Refresh from server
						resVO = cm.setCategories(strSettings);
											
						// Get from database again
						categorias = cm.getCategories(strSettings);
					}
		    	}	    	
	    	}
	    	catch(Exception ex)
			{			
				// Any failure is printed and the task still returns, leaving categorias as last
				// assigned, at least the empty list from onPreExecute.
				ex.printStackTrace();
			}
	    	return "";
	    } 
	    
	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	dialog.dismiss();    		    	
	    	lvCategories = (ListView) findViewById(android.R.id.list);

	    	// A new adapter is built on every load, so each load replaces the whole list.
	    	adapter = new ESSettingsCategoriesAdapter(activityContext,R.layout.settingscategorieslayout,categorias);
			lvCategories.setAdapter(adapter);	
			adapter.notifyDataSetChanged();			
			setSupportProgressBarIndeterminateVisibility(false);
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... values)
	    { 	
	    	super.onProgressUpdate(values[0]);  
	    	esu.showMessage(values[0].toString(), activityContext); 
	     }
	}
	
    @Override
    protected void onDestroy() 
    {
        // dialog is already set by now, because execute in onCreate runs onPreExecute before it
        // returns.
        super.onDestroy();
        // onPause finishes the activity, possibly while categories still load.
        dialog.dismiss();
    }
    
    public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}


	public Boolean getCbIsChecked() {
		return cbIsChecked;
	}

	public void setCbIsChecked(Boolean cbIsChecked) {
		this.cbIsChecked = cbIsChecked;
	}

	public void saveCategoryClick(Integer catId, Boolean cbIsCheckedLocal)
    {			
		// Saves one checkbox at once on the calling thread: it loads the stored category by id,
		// sets its show flag and commits, leaving its news untouched.
		ESPackageCategory catData = esCatDAO.get(catId);
		catData.setCatShow(cbIsCheckedLocal);
		esCatDAO.saveOrUpdateSettings(catData);
		esCatDAO.commit();    	
    }    
	
    public void saveCategoryClickOld(Integer catId, Boolean cbIsCheckedLocal)
    {			
    	// Stores the id and flag for setNews and returns at once; the news download runs on the
    	// ClientLoadingTaskNews worker thread.
    	setCategoryId(catId);
    	setCbIsChecked(cbIsCheckedLocal);
    	ClientLoadingTaskNews tasknews = new ClientLoadingTaskNews();
    	tasknews.execute(new String[] { "get" });   	
    }    
    
    public void setNews()
    {    	   	
		// This method runs on a worker thread, so the spinner changes are posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() { setSupportProgressBarIndeterminateVisibility(true); }
		});
    	// A checked category gets its news downloaded and saved with the flag through
    	// saveOrUpdateNews; an unchecked one saves only the flag through saveOrUpdateSettings. A
    	// null cbIsChecked throws on unboxing, and ClientLoadingTaskNews prints the exception.
    	if(getCbIsChecked())
    	{
    		
        	Log.e("ROMG ESSettingsCategoriesActivity setNews START", getCategoryId() + "/" + nm.getNewsUrl(getCategoryId()));
	    	AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
	    	
	        cb.url(nm.getNewsUrl(getCategoryId()))
	                .type(JSONObject.class);	        
	        AQuery aq = new AQuery(activityContext);	
	        
	        // sync blocks this worker thread until the request completes, so the result can be
	        // read on the next line without a callback.
	        aq.sync(cb);	        
	        	        
	        JSONObject jsonObject = cb.getResult();	    
	        List<ESPackageNew> newsList = nm.convertJSONObjectToList(jsonObject, getCategoryId());
    		ESPackageCategory catData = esCatDAO.get(getCategoryId());
    		catData.setCatNews(newsList);
    		catData.setCatShow(getCbIsChecked());
			esCatDAO.saveOrUpdateNews(catData);
			esCatDAO.commit();    		
    	} 
    	else
    	{
    		Log.e("ROMG ESSettingsCategoriesActivity setNews START", getCategoryId() + "");
			ESPackageCategory catData = esCatDAO.get(getCategoryId());
			catData.setCatShow(getCbIsChecked());
			esCatDAO.saveOrUpdateSettings(catData);
			esCatDAO.commit();	        		
    	}
    	 
    	Log.e("ROMG ESSettingsCategoriesActivity setNews END", getCategoryId() + "");
		runOnUiThread(new Runnable() {
			public void run() { setSupportProgressBarIndeterminateVisibility(false); }
		});
    }   
    
    public void setNewsCallback(String url, JSONObject jsonObject, AjaxStatus status)
    {
    	
    	// A null JSON object counts as a failed request and is only logged; the spinner is cleared
    	// only on the non-null path.
    	if(jsonObject != null)
    	{    		
    		try 
    		{
    	         
    	    	Log.e("ROMG ESSettingsCategoriesActivity setNewsCallback BEFORE", status.getMessage());
    	        List<ESPackageNew> newsList = nm.convertJSONObjectToList(jsonObject, getCategoryId());
	    		ESPackageCategory catData = esCatDAO.get(getCategoryId());
	    		catData.setCatNews(newsList);
	    		catData.setCatShow(getCbIsChecked());
				esCatDAO.saveOrUpdateNews(catData);
				esCatDAO.commit();
		    	Log.e("ROMG ESSettingsCategoriesActivity setNewsCallback AFTER", status.getMessage());
	
    		}
    	    catch(Exception ex)
    	    {	   	    	 
    	    	ex.printStackTrace();
    	    }
    		finally
    		{
    			setSupportProgressBarIndeterminateVisibility(false);
    		}
    	}
    	else
    	{
    		Log.e("ROMG setNewsCallback ERROR", status.getMessage() + " / " + status.getError());
    	}
    	
    	Log.e("ROMG setNewsCallback", "END");
    }    
    
	private class ClientLoadingTaskNews extends AsyncTask<String, String, String>
	{
		@Override
	    protected void onPreExecute()
	    {		
			setSupportProgressBarIndeterminateVisibility(true);
	    }
	 
	    @Override
	    protected String doInBackground(String ...args) 
	    {
	    	try
	    	{
	    		// Any exception from setNews is printed here, and onPostExecute still hides the
	    		// spinner.
	    		setNews();
	    	}
	    	catch(Exception ex)
			{			
				ex.printStackTrace();
			}
	    	return "";
	    } 
	    
	    @Override
	    protected void onPostExecute(String result) 
	    {
			setSupportProgressBarIndeterminateVisibility(false);
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... values)
	    { 	
	    	super.onProgressUpdate(values[0]);  
	     }
	}
}
