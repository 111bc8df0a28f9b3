/*
 * Shows a list of news categories, a sliding detail panel for one news item, a banner ad and
 * analytics hits. onCreate builds the banner and starts ClientLoadingTask. That task reads
 * categories through CategoriesManager on a background thread and gives them, together with the
 * shared mapCat, mapNews and mapNewsCalling maps, to a new ESPaquetesAdapter on the list. The
 * refresh menu item sends the stored categories to ESIntentService. ProgressReceiver, registered
 * from onStart to onStop, turns the service's progress action into the title-bar spinner and its
 * finish action into a flagged reload. newsClick fills the detail panel from the DAOs created in
 * onCreate, and the back key or the back image slides the panel away again.
 */
package com.lanvotec.ensegundos.controllers;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageNewDAO;
import com.lanvotec.ensegundos.eventhandlers.ESEventHandlers;
import com.lanvotec.ensegundos.eventhandlers.ESIntentService;
import com.lanvotec.ensegundos.helpers.HtmlToTextTagHandler;
import com.lanvotec.ensegundos.managers.CategoriesManager;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.lanvotec.ensegundos.utils.ESConstants;
import com.lanvotec.ensegundos.utils.ESPaquetesAdapter;
import com.lanvotec.ensegundos.utils.ESUtils;
import com.lanvotec.ensegundos.utils.ImageDownloaderExternal;
import com.lanvotec.ensegundos.utils.drawables.DrawableManager;
import com.lanvotec.ensegundos.utils.drawables.URLImageParser;
import com.lanvotec.ensegundos.vos.ESResultCategoryVO;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.AppEventListener;
import com.google.ads.doubleclick.DfpAdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The ad listener interfaces let the banner built in setMasterBanner report back to this activity,
 * and View.OnClickListener lets a view reload that banner.
 */
public class ESPackageActivity extends SherlockActivity implements AdListener, AppEventListener, View.OnClickListener {
	private static final String LOG_TAG = "EnSegundosLogTag";
	List<ESPackageCategory> categorias = new ArrayList<ESPackageCategory>();
	ProgressDialog dialog = null;
	CategoriesManager cm = null;
	ESUtils esu = new ESUtils();
	RelativeLayout rlNewsDetails = null;
	
	final Context activityContext = this;
	/**
	 * Set to the newest instance in onCreate, returned by getESPAInstance and not cleared anywhere
	 * in this class.
	 */
	private static ESPackageActivity espaInstance;
	ESPackageNewDAO esNewsDAO = null; 
	ESPackageCategoryDAO esCatDAO = null;
	/**
	 * Id of the news shown in the detail panel. 0 means none is open, and the ivBack handler
	 * resets it to 0.
	 */
	Integer currentNewsId = 0;
	final String strRefresh = "refresh";
	final String strHome = "home";
	final String strReload = "reload";
	/**
	 * Set when the service's finish broadcast arrives. onPostExecute reads and clears it to decide
	 * whether fresh news is copied into mapNews and mapCat.
	 */
	public Boolean boolReload = false;
	ESConstants esCons = new ESConstants();
	ESEventHandlers eventHandlers = new ESEventHandlers();
	ESPaquetesAdapter adapter;
	
	ListView lvCategories;
	
	// Map para traer el total de noticias por Categoria id, total
	Map<Integer, Integer> mapCat = new TreeMap<Integer, Integer>();

	// Map para almacenar informacion de noticias , categoria id, lista de noticias
	Map<Integer, List<ESPackageNew>> mapNews = new TreeMap<Integer, List<ESPackageNew>>();
	// Map para indicar de donde se esta llamando el cambio, categoria id, top o finder
	Map<Integer, String> mapNewsCalling = new TreeMap<Integer, String>();
	/**
	 * One receiver instance is reused, so each register in onStart and unregister in onStop act on
	 * the same object.
	 */
	ProgressReceiver rcv =  new ProgressReceiver();
	
	//The image downloader to download http images in background and
    //assign it to the correct imageview in the list  
	private static final ImageDownloaderExternal imageDownloaderExternal = new ImageDownloaderExternal();
	// Instance of AQuery
    final AQuery aq = new AQuery(activityContext);
	/**
	 * Runs on the main thread for each broadcast it receives. The progress action turns the
	 * title-bar spinner on, and the finish action flags a reload and starts a new load.
	 */
	public class ProgressReceiver extends BroadcastReceiver{
		 @Override
		    public void onReceive(Context context, Intent intent) {
		      if (intent.getAction().equals(ESIntentService.ACTION_PROGRESO)) {
		        setSupportProgressBarIndeterminateVisibility(true);
		      } else if (intent.getAction().equals(ESIntentService.ACTION_FIN)) {
		    	  // The flag has to be set before the task runs, so that its onPostExecute copies
		    	  // the new news into the maps the adapter already holds.
		    	  setBoolReload(true);
		    	  ClientLoadingTask task = new ClientLoadingTask();
		  		  task.execute(new String[] { "get" });
		      }
		    }
	}
	public ESPackageActivity(){
		
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		espaInstance = this;
		// Must come before setContentView, because Android rejects window features requested after
		// content is set. It enables the indeterminate spinner that the
		// setSupportProgressBarIndeterminateVisibility calls switch on and off.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.esdefault); 
		
		// Needs the layout set on the previous line, because it looks up flMasterDetailWhite.
		setMasterBanner();
		
		// newsClick and the share handler use these DAOs to look up news and categories by id.
		esNewsDAO = new ESPackageNewDAO(activityContext);
		esCatDAO = new ESPackageCategoryDAO(activityContext);
		
		// Llamado a hacer el load de la data de Client
		ClientLoadingTask task = new ClientLoadingTask();
		// Every task started in this class passes "get", so doInBackground takes the branch that
		// reads stored categories.
		task.execute(new String[] { "get" });
	} 
 
	public Boolean getBoolReload() {
		return boolReload;
	}
	
	public void setBoolReload(Boolean boolReload) {
		this.boolReload = boolReload;
	}
	
	public static ESPackageActivity getESPAInstance() {
		return espaInstance;
	}
	  
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
	    super.onStart();
		// Receptor de progreso, registered on every start since onStop unregisters it
	    IntentFilter filtro = new IntentFilter();
	    filtro.addAction(ESIntentService.ACTION_PROGRESO);
	    filtro.addAction(ESIntentService.ACTION_FIN);
	    registerReceiver(rcv, filtro);
	    EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 

		// Força o voltar para navegação de views não de activities
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// Looked up on each back press, because rlNewsDetails stays null until newsClick first
			// assigns it.
			rlNewsDetails = (RelativeLayout) findViewById(R.id.rlNewsDetails);
			
			 if (rlNewsDetails.getVisibility() == View.VISIBLE)
			 {
				 ActionBar ab = getSupportActionBar(); 
				 ab.show();
				 
				 // load the animation
				 Animation a = AnimationUtils.loadAnimation(activityContext, R.anim.translate_news_exit);
				 a.reset();
				 rlNewsDetails.clearAnimation();
				 rlNewsDetails.startAnimation(a);
				 rlNewsDetails.setVisibility(View.INVISIBLE);
				 // super is skipped on this path, so the back press only closes the panel.
				 return false;
			 }
			 else
				 return super.onKeyDown(keyCode, event);
	    }
	    // Keys other than back return false without calling super.
	    return false;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.esmenu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent omESIntent =  new Intent();
        switch (item.getItemId()) {
        case R.id.menu_refresh:
			// cm is created in doInBackground, so a refresh relies on the first load having
			// reached that point.
			setSupportProgressBarIndeterminateVisibility(true);
			// Let's get the categories from Data Base
			categorias = cm.getCategories(strHome);
			// With no categories stored, no service is started, no analytics event is sent and the
			// spinner goes off again.
			if ( categorias.size() > 0 ) {
				ArrayList<ESPackageCategory> categoriasLocal 
							= new ArrayList<ESPackageCategory>();
				// Parsear para mandar servicio
				for (ESPackageCategory categoria : categorias) {
					// Clears the news list on the same category objects held in categorias before
					// they are packed as parcelables, so the intent carries only category data.
					categoria.setCatNews(null);
					categoriasLocal.add(categoria);
				}
				Intent msgIntent = new Intent(activityContext,
						ESIntentService.class);
				msgIntent.putParcelableArrayListExtra("categorias",
						categoriasLocal);
				// The receiver registered in onStart listens for this service's ACTION_PROGRESO
				// and ACTION_FIN actions, and ACTION_FIN triggers the reload.
				startService(msgIntent);
				EasyTracker.getInstance().setContext(activityContext);
				// Get tracker.
				Tracker myTracker = EasyTracker.getTracker();
				myTracker.trackEvent("Portada", "Actualizar", "Noticias", 0L);
				// Get an Analytics Manager instance  
				GAServiceManager.getInstance().dispatch();
			} else {
				setSupportProgressBarIndeterminateVisibility(false);
			}
			break;
        case R.id.menu_report:
        		omESIntent.setClass(this, ESFeedbackForm.class);
        		// CLEAR_TOP reuses an existing instance of the target activity in the task and
        		// drops the activities above it.
        		omESIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(omESIntent);
            break;
        case R.id.menu_twitter:
        		omESIntent.setClass(this, ESTwitterActivity.class);
        		omESIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(omESIntent);
            break;
        case R.id.menu_catetories:
        	omESIntent.setClass(this, ESSettingsCategoriesActivity.class);
    		omESIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(omESIntent);
        	break;
        case R.id.menu_about:
        	omESIntent.setClass(this, ESAboutActivity.class);
    		omESIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(omESIntent);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
 

	/**
	 * Loads categories off the main thread. onPreExecute resets state on the UI thread,
	 * doInBackground fills categorias, and onPostExecute rebuilds the adapter. The result string
	 * is the first argument passed through unchanged.
	 */
	private class ClientLoadingTask extends
									AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
			
			// Starting from a new empty list means a load that throws leaves the list empty rather
			// than showing the previous categories.
			categorias = new ArrayList<ESPackageCategory>();
			
			// Being offline only shows a message; the load still goes ahead with whatever the
			// category store returns.
			if (!esu.isOnline(activityContext)) {
				esu.showMessage("Sin conexión a la red", activityContext);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			try {

				// A new manager is made on each run, and the refresh menu item uses the latest
				// one.
				cm = new CategoriesManager(activityContext);
				
				if(params[0].toString() == strRefresh)
				{
					ESResultCategoryVO cats = cm.refreshCategories(strHome);
					// publishProgress hands the refresh message to onProgressUpdate on the UI
					// thread.
					publishProgress(cats.getMessage());
					categorias = cm.getCategories(strHome);
				} else
					categorias = cm.getCategories(strHome);
			

			} catch (Exception e) {
				// Errors are only printed, so the task still completes and onPostExecute shows
				// whatever categorias holds, possibly nothing.
				e.printStackTrace();
			}
			
			return params[0].toString();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String omHomeOrRefresh) {
			
			// Runs only after a finish broadcast. For each loaded category whose id is already a
			// key in mapNews or mapCat, the entry is replaced with the fresh news list or its
			// size; ids not yet present are left out. Example: mapCat {3=5} and category 3 now
			// holding 8 news gives {3=8}.
			if(getBoolReload()){
				setBoolReload(false);
				for (ESPackageCategory categoria : categorias) {
					
					if(mapNews.containsKey(categoria.getId())) {
						mapNews.put(categoria.getId(), categoria.getCatNews());
					}
					
					if(mapCat.containsKey(categoria.getId())){
						mapCat.put(categoria.getId(), categoria.getCatNews().size());
					}
				}
			}
			
			lvCategories = (ListView) findViewById(R.id.lvListaHeader);
			
			// A new adapter is built on every load, but it gets the same three map instances, so
			// the state kept in them carries over between reloads.
			adapter = new ESPaquetesAdapter(
	                activityContext, R.layout.categorylayout, categorias, imageDownloaderExternal, eventHandlers, mapCat,  mapNews, mapNewsCalling, aq, omHomeOrRefresh);
			
			lvCategories.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			setSupportProgressBarIndeterminateVisibility(false);
		}
		@Override
		protected void onProgressUpdate(String ... values) {
			super.onProgressUpdate(new String[] {values[0]});
			// Shows the message from refreshCategories that doInBackground published.
			esu.showMessage(values[0].toString(), activityContext);
		}
	}
	
	/**
	 * Builds an ImageGetter for Html.fromHtml that fetches each image source through
	 * DrawableManager and sizes it to its intrinsic width and height.
	 */
	public Html.ImageGetter getImageHTML(){
				
		Html.ImageGetter ig = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				
				Drawable dr = null;
				
				// Fallback with zero bounds, so an image that fails to load takes no space in the
				// text.
				Drawable result = new DrawableContainer();
		        result.setBounds(0, 0, 0, 0);
		        
				try 
				{
					DrawableManager dm = new DrawableManager();
					dr =  dm.fetchDrawable(source);
					dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
				} 
				catch (Exception e) {
					Log.v("Exception", e.getMessage());
					dr = result;
				}

				return dr;
			}
		};
		
		return ig;
	}
	
	public void newsClick(View view) {
		
		// The clicked view's id is used as the news id for the esNewsDAO lookup.
		Integer newsId = view.getId();

		// A click on the news already shown is ignored until ivBack resets currentNewsId to 0.
		if (!newsId.equals(currentNewsId)) {
			
			currentNewsId = newsId;
			
			// FullScreen Mode
			ActionBar ab = getSupportActionBar();
			ab.hide();  

			ESPackageNew newsData = esNewsDAO.get(newsId);
			// The category title comes from the category whose id is stored on the news record.
			ESPackageCategory catData = esCatDAO.get(newsData.getNewCatId());

			ScrollView svNewsDetailsScroll = (ScrollView) findViewById(R.id.svNewsDetailsScroll);

			TextView tvCategoryTitle = (TextView) findViewById(R.id.tvCategoryTitle);
			setNewsBanner();
			TextView tvNewsTitle = (TextView) findViewById(R.id.tvNewsTitle);
			TextView tvAuthor = (TextView) findViewById(R.id.tvAuthor);
			TextView tvNewsDetails = (TextView) findViewById(R.id.tvNewsDetails);

			tvCategoryTitle.setText(catData.getCatTitle());
			tvNewsTitle.setText(newsData.getNewTitle());
			tvAuthor.setText(newsData.getNewAuthor() + ", " + newsData.getNewDate());
			
			// make it Clickable
			tvNewsDetails.setMovementMethod(LinkMovementMethod.getInstance());
			
			// Parsing HTML 
			
			Spanned htmlSpan;
			// Online, URLImageParser loads the images referenced in the HTML for tvNewsDetails.
			// Offline, no image getter is passed, so no image is fetched.
			if ( esu.isOnline(activityContext) )
			{
				URLImageParser ip = new URLImageParser(tvNewsDetails, activityContext);
				htmlSpan = Html.fromHtml(String.valueOf(newsData.getNewDescription().trim())
						, ip
						, new HtmlToTextTagHandler());
				
			}
			else
			{
				htmlSpan = Html.fromHtml(String.valueOf(newsData.getNewDescription().trim())
						, null
						, new HtmlToTextTagHandler());
			}

			tvNewsDetails.setText(htmlSpan);
			// Both resets are needed so a newly opened news starts at its top instead of at the
			// previous scroll position.
			tvNewsDetails.scrollTo(0, 0);
			svNewsDetailsScroll.fullScroll(ScrollView.FOCUS_UP);
			
			// Runs again for each news shown. Setting a listener replaces the one before it, so
			// handlers don't pile up.
			setOnClickListeners();
			
			rlNewsDetails = (RelativeLayout) findViewById(R.id.rlNewsDetails);
			 
			// Animates only when the panel is hidden, so switching news while it is open just
			// swaps the content.
			if (rlNewsDetails.getVisibility() != View.VISIBLE) { 
				
				rlNewsDetails.setVisibility(View.VISIBLE);
				
				// load the animation
				Animation a = AnimationUtils.loadAnimation(this, R.anim.translate_news);
				a.reset();
				rlNewsDetails.clearAnimation();
				rlNewsDetails.startAnimation(a);
				
		    } 
			
			// Load ADS - Carga los ADS
			AdView adView = (AdView)this.findViewById(R.id.adView);
			// This is the adView from the detail layout, a local variable separate from the
			// DfpAdView field of the same name.
			adView.loadAd(new AdRequest());
			
			// Analytics Hit
			EasyTracker.getInstance().setContext(activityContext);
			// Get tracker.
			Tracker myTracker = EasyTracker.getTracker();
			// Set screen name.
			myTracker.trackView("Detalle Noticia");
			// The news id is sent as the event value.
			myTracker.trackEvent("Noticias", "Ver Detalles", newsData.getNewTitle(), currentNewsId.longValue());
			// Get an Analytics Manager instance  
			GAServiceManager.getInstance().dispatch();
		}

	}

	// Opens a stream to the content of an HTTP GET on the given URL.
	public InputStream fetch(String urlString) throws MalformedURLException,
			IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		// The caller gets the response body stream and has to close it.
		return response.getEntity().getContent();
	}

	/**
	 * Attaches handlers to the panel's back and share images. Both read currentNewsId and
	 * rlNewsDetails when clicked, and newsClick sets both before the panel becomes visible.
	 */
	public void setOnClickListeners() {
		
		ImageView ibBack = (ImageView) findViewById(R.id.ivBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				
				// Restore Actionbar
				ActionBar ab = getSupportActionBar();
				ab.show();  
				
				// Resetting the id lets the same news be opened again.
				currentNewsId = 0; 
				// load the animation
				Animation a = AnimationUtils.loadAnimation(activityContext, R.anim.translate_news_exit);
				a.reset();
				rlNewsDetails.clearAnimation();
				rlNewsDetails.startAnimation(a);
				rlNewsDetails.setVisibility(View.INVISIBLE);
				
			}
		});
		
		ImageView ivSocialShare = (ImageView) findViewById(R.id.ivSocialShare);
		ivSocialShare.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				
				// Fetches the record again by the id of the open news instead of reusing the one
				// loaded in newsClick.
				ESPackageNew newsData = esNewsDAO.get(currentNewsId);
				
				String strMensaje = "";
				strMensaje += "\n" + "Enlace a Noticia:";
				strMensaje += "\n\n" + newsData.getNewHiperlink();
					
				strMensaje += "\n\n";
				
			    Intent shareIntent = new Intent(); 
				shareIntent.setAction(Intent.ACTION_SEND); 
				shareIntent.putExtra(Intent.EXTRA_EMAIL, ""); 
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "noticias.example: " + newsData.getNewTitle()); 
				shareIntent.putExtra(Intent.EXTRA_TEXT, strMensaje); 
				shareIntent.setType("text/plain");
				// The chooser lets the user pick the app that receives the subject and the
				// plain-text link.
				startActivity(Intent.createChooser(shareIntent, "Compartir noticia..."));
				
				EasyTracker.getInstance().setContext(activityContext);
				// Get an Analytics Manager instance  
				GAServiceManager.getInstance().dispatch();
			}
		});
	}
	// DoubleClick SDK Test variables
	private enum DfpSample {
		STANDARD_BANNER, STANDARD_BANNER_360x122, STANDARD_BANNER_320x108, MULTIPLE_AD_SIZES, APP_EVENTS
	}
	/**
	 * Fixed to the 320x108 case, so setMasterBanner builds a 320x108 DfpAdView; the other cases
	 * run only if this constant changes.
	 */
	private static final DfpSample SAMPLE_TO_RUN = DfpSample.STANDARD_BANNER_320x108;
	private static final String AD_UNIT_STANDARD_BANNER = "YOUR_AD_UNIT_ID";//populate here
	private static final String AD_UNIT_STANDARD_BANNER_360x122 = "YOUR_AD_UNIT_ID";//populate here
	private static final String AD_UNIT_STANDARD_BANNER_320x108 = "YOUR_AD_UNIT_ID";//populate here
	private static final String AD_UNIT_MULTIPLE_SIZES = "YOUR_AD_UNIT_ID";//populate here
	private static final String AD_UNIT_APP_EVENTS = "YOUR_AD_UNIT_ID";//populate here
	
	private DfpAdView adView;
	
	public void setMasterBanner() {
		
		// Create an ad.
		
		FrameLayout flayout = (FrameLayout) findViewById(R.id.flMasterDetailWhite);
	    // Clearing the container first keeps repeated calls from stacking banners in it.
	    flayout.removeAllViews();
	    
		switch (SAMPLE_TO_RUN) {
		case STANDARD_BANNER:
			// Set up and load an AdView with a normal banner ad.
			adView = new DfpAdView(this, AdSize.BANNER, AD_UNIT_STANDARD_BANNER);
			break;
		
		case STANDARD_BANNER_360x122:
			// Set up and load an AdView with a large banner ad.
			AdSize customAdSize = new AdSize(360, 122);
			adView = new DfpAdView(this, customAdSize, AD_UNIT_STANDARD_BANNER_360x122);
			break;
		
		case STANDARD_BANNER_320x108:
			// Set up and load an AdView with a large banner ad.
			AdSize customAdSize320 = new AdSize(320, 108);
			adView = new DfpAdView(this, customAdSize320, AD_UNIT_STANDARD_BANNER_320x108);
			break;
		
		case MULTIPLE_AD_SIZES:
			// Set up and load an AdView that accepts several ad sizes.
			AdSize[] adSizes = new AdSize[] { AdSize.BANNER, AdSize.IAB_MRECT, new AdSize(360, 122), new AdSize(320, 108) };
			adView = new DfpAdView(this, adSizes, AD_UNIT_MULTIPLE_SIZES);
			break;
		
		case APP_EVENTS:
			// Set up and load an AdView with an app event listener.
			adView = new DfpAdView(this,
	                AdSize.BANNER, AD_UNIT_APP_EVENTS);
			adView.setAppEventListener(this);
			break;
		}
		
		// Set the adListener
		adView.setAdListener(this);  

		FrameLayout layout = (FrameLayout)findViewById(R.id.flMasterDetailWhite);  
		layout.addView(adView);
		// Start loading the ad.
		adView.loadAd(new AdRequest());
	    
	} 
	// AdListener Methods
	  
	   /* Called when there is no ad to present. */
	  @Override
	  public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	    String message = String.format("onFailedToReceiveAd (%s)", error);
	    Log.d(LOG_TAG, message);
	  }
	  
	   /* Called when an ad is clicked and about to return to the application. */
	  @Override
	  public void onDismissScreen(Ad arg0) {
	    Log.d(LOG_TAG, "onDismissScreen");
	  }
	  
	   /* Called when an ad is clicked and going to start a new Activity that will
	   * leave the application (e.g. breaking out to the Browser or Maps
	   * application).
	   */
	  @Override
	  public void onLeaveApplication(Ad arg0) {
	    Log.d(LOG_TAG, "onLeaveApplication");
	  }
	  
	   /* Called when an ad presents a full-screen view. */
	  @Override
	  public void onPresentScreen(Ad arg0) {
	    Log.d(LOG_TAG, "onPresentScreen");
	  }
	  
	  /*  Called when an ad is received. */
	  @Override
	  public void onReceiveAd(Ad arg0) {
	    Log.d(LOG_TAG, "onReceiveAd");
	  }

	  @Override
	  public void onClick(View v) {
	     // adView stays null until setMasterBanner has run.
	     if (adView != null) {
	         adView.loadAd(new AdRequest());
	     }
	 }

	
	// Called with the name of the event and the custom info string.
	public void onAppEvent(String eventName, String eventDetails) {
	}
	
	@Override
	public void onAppEvent(Ad arg0, String eventName, String eventDetails) {
	}
	
	
	
	// Setting the Master Banner
	public void setMasterBannerOld() {
		
		Random r = new Random();
		// nextInt(5) yields 0 to 4. 0 becomes 1 and 4 becomes 3, so banner1 and banner3 each come
		// up 2 times in 5 and banner2 once in 5.
		int randint = Math.abs(r.nextInt(5));
		
		if (randint == 0)
			randint = 1;
		else if (randint > 3)
			randint = 3;
		
		ImageView ivMasterBanner = (ImageView) findViewById(R.id.ivMasterBanner);
		
		if (randint == 1)
			ivMasterBanner.setImageResource(R.drawable.banner1);
		else if (randint == 2)
			ivMasterBanner.setImageResource(R.drawable.banner2);
		else if (randint == 3)
			ivMasterBanner.setImageResource(R.drawable.banner3);
	}
	

	/**
	 * Picks one of three banner images for the detail panel. newsClick calls it each time a news
	 * opens.
	 */
	public void setNewsBanner() {

		Random r = new Random();
		// Same mapping as in setMasterBannerOld: a draw of 4 is clamped to 3 and shows banner3,
		// and a draw of 0 becomes 1 and shows banner1.
		int randint = Math.abs(r.nextInt(5));
		
		if (randint == 0)
			randint = 1;
		else if (randint > 3)
			randint = 3;

		ImageView ivNewsBanner = (ImageView) findViewById(R.id.ivNewsBanner);
		
		if (randint == 1)
			ivNewsBanner.setImageResource(R.drawable.banner1);
		else if (randint == 2)
			ivNewsBanner.setImageResource(R.drawable.banner2);
		else if (randint == 3)
			ivNewsBanner.setImageResource(R.drawable.banner3);
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();

		try {
			// onStop has usually unregistered the receiver already, and the exception
			// unregisterReceiver throws for a receiver that isn't registered is swallowed here.
			unregisterReceiver(rcv);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);

		try {
			// Pairs with registerReceiver in onStart so no broadcasts are delivered while the
			// activity is stopped. The catch covers a receiver that isn't registered.
			unregisterReceiver(rcv);
		} catch (Exception e) {

		}

	}
}
