/*
 * Shows one category's news in a horizontal list row and keeps per-category caches that are shared
 * through setters. mapNews holds each category's list, mapCat the list sizes, and mapNewsCalling
 * marks categories with a download in progress. UpdateNewsByCategory starts a background task that
 * uses the cache first, then the category stored through ESPackageCategoryDAO. It downloads from
 * the server only when the stored list is empty and no download is marked. Downloaded news are
 * merged, sorted, cached and committed. Back on the UI thread, the list is widened to fit and
 * given a new adapter. The three maps and the list view must be set before an update.
 */
package com.lanvotec.ensegundos.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageNewDAO;
import com.lanvotec.ensegundos.eventhandlers.ESEventHandlers;
import com.lanvotec.ensegundos.eventhandlers.ESEventMethods;
import com.lanvotec.ensegundos.managers.NewsManager;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.lanvotec.ensegundos.utils.ESNewsAdapterNew;
import com.lanvotec.ensegundos.utils.ImageDownloaderExternal;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sileria.android.view.HorzListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class LlTrCustom extends LinearLayout implements ESEventMethods
{
	/** .
	 * Variables declaration
	 */
	LlTrCustom lltrCustom = this;
	/**
	 * Overwritten by every task and synchronous download, so it holds the category of the most
	 * recent call.
	 */
	int categoryId = 0;
	HorzListView hlv = null;
	ESPackageNewDAO esNewsDAO = null;
	ESPackageCategoryDAO esCatDAO = null;
	List<ESPackageNew> news = null;
	private ESNewsAdapterNew adapter = null;
	ImageDownloaderExternal imageDownloaderExternal = null;
	Map<Integer, Integer> mapCat = null;
	Map<Integer,List<ESPackageNew>> mapNews = null;
	/**
	 * Holds "CALLING" while a download runs and "" once it has finished or failed.
	 */
	Map<Integer,String> mapNewsCalling = null;
	ProgressBar pbProgressCategory = null;		
	NewsManager nm = new NewsManager(this.getContext());
	/**
	 * Field initializers run after the LinearLayout constructor, so getContext() is already usable
	 * here. The width is read only once.
	 */
	int screenSize = getWidth(this.getContext());
	ESEventHandlers eventHandlers = null;
	Gson gson = new Gson();
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().
			cacheInMemory().
			cacheOnDisc().
			build();
	ImageLoader imageLoader = ImageLoader.getInstance();
	AQuery aq = null;
	String omHomeOrRefresh = null;
	/** .
	 * Public properties
	 */
	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}
	
	public int getCategoryId()
	{
		return this.categoryId;
	}
	
	public HorzListView getHlv()
	{
		return hlv;
	}
	
	public void setHlv(HorzListView hlv)
	{
		this.hlv = hlv;
	}
	
	public ImageDownloaderExternal getImageDownloaderExternal() {
		return imageDownloaderExternal;
	}

	public void setImageDownloaderExternal(
			ImageDownloaderExternal imageDownloaderExternal) {
		this.imageDownloaderExternal = imageDownloaderExternal;
	}
	
	public Map<Integer, Integer> getMapCat() {
		return mapCat;
	}

	public void setMapCat(Map<Integer, Integer> mapCat) {
		this.mapCat = mapCat;
	}

	public Map<Integer, List<ESPackageNew>> getMapNews() {
		return mapNews;
	}

	public void setMapNews(Map<Integer, List<ESPackageNew>> mapNews) {
		this.mapNews = mapNews;
	}
	
	

	public Map<Integer, String> getMapNewsCalling() {
		return mapNewsCalling;
	}

	public void setMapNewsCalling(Map<Integer, String> mapNewsCalling) {
		this.mapNewsCalling = mapNewsCalling;
	}

	public ProgressBar getPbProgressCategory() {
		return pbProgressCategory;
	}

	public void setPbProgressCategory(ProgressBar pbProgressCategory) {
		this.pbProgressCategory = pbProgressCategory;
	}
	
	public ESEventHandlers getEventHandlers() {
		return eventHandlers;
	}

	public void setEventHandlers(final ESEventHandlers eventHandlers) {
		this.eventHandlers = eventHandlers;
	}
	
	public AQuery getAq() {
		return aq;
	}

	public void setAq(AQuery aq) {
		this.aq = aq;
	}
	
	public String getOmHomeOrRefresh() {
		return omHomeOrRefresh;
	}

	public void setOmHomeOrRefresh(String omHomeOrRefresh) {
		this.omHomeOrRefresh = omHomeOrRefresh;
	}

	/** . 
	 * Public methods
	 */
	public LlTrCustom(final Context ctx, final AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	@Override
	public void UpdateNewsByCategory() {
		// The category id travels as a string and is parsed back in doInBackground. A new task is
		// made for each call because an AsyncTask instance runs only once.
		final ClientLoadingTaskNews tasknews = new ClientLoadingTaskNews();
		tasknews.execute(new String[] { ""+getCategoryId()});
	}
	
	public void UpdateNewsByCategoryRefreshOld() {
	}
	
	public void UpdateNewsByCategoryRefresh() {
		
	}
	
	public void UpdateNewsByCategoryAsync() {
		
	}
	
	/**
	 * Blocking download for one category. It is called from doInBackground and relies on esCatDAO
	 * having been created there.
	 */
	public void setNewsSync(final int catId)
	{
		try {
			this.setCategoryId(catId);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(nm.getNewsUrl(catId)).type(JSONObject.class);
			AQuery aq = new AQuery(this.getContext());
			aq.sync(cb);
			JSONObject jsonObject = cb.getResult();
			List<ESPackageNew> catNewsURL = new ArrayList<ESPackageNew>();
			List<ESPackageNew> catNews = new ArrayList<ESPackageNew>();
			final List<ESPackageNew> esNewsDB= nm.getNews(catId);
			for (final ESPackageNew newsDB : esNewsDB)
			{
				catNews.add(newsDB);
			}
			// When there is no response, catNewsURL stays empty and only the stored news are kept.
			if(jsonObject != null)
			{
				catNewsURL = nm.convertJSONObjectToList(jsonObject, catId);
			}
			// drop one stored news from the end for each downloaded news
			for (int i=0;i < catNewsURL.size();i++){
				// The size is re-read on each pass: with 10 stored and 3 downloaded, the list
				// shrinks to 7 before the 3 are appended. Once it is empty, the remaining passes
				// remove nothing.
				final int iCounter = catNews.size();
				if(iCounter>0)catNews.remove(iCounter-1);
			}
			for (final ESPackageNew newsURL : catNewsURL)
			{
				catNews.add(newsURL);
			}
			// sort by id, highest first
			Comparator<ESPackageNew>  comparator = new Comparator<ESPackageNew>() {
				public int compare(final ESPackageNew  complexObject1, final ESPackageNew  complexObject2) {
					// The arguments are swapped so that larger ids come first; ids 5, 9, 7 sort to
					// 9, 7, 5.
					return new Integer(complexObject2.getId()).compareTo(new Integer(complexObject1.getId()));
				}
			};
			Collections.sort(catNews,comparator);
			this.getMapNews().put(catId, catNews);
			this.getMapCat().put(catId, catNews.size());
			/*************************************** 
			 * Object of ESPackageCategoryDAO class 
			 ***************************************/			
			final ESPackageCategory catData = esCatDAO.get(catId);
			catData.setCatNews(catNews);
			// News are stored on the category and committed before the marker is cleared, so a new
			// download is allowed only after the save.
			esCatDAO.saveOrUpdateNews(catData);
			esCatDAO.commit();
			// Clearing the CALLING marker allows a later download, also after a failure.
			this.getMapNewsCalling().put(catId, "");		
		} catch (Exception e) {
			e.printStackTrace();
			this.getMapNewsCalling().put(catId, "");
		}
	}
	
	public void setNews(final int catId)
	{
		Log.e("ROMG setNews START", ""+catId);
		AQuery aq = new AQuery(this.getContext());
		// AQuery calls back the method named setNewsCallback on this object, so that method's name
		// and its (String, JSONObject, AjaxStatus) parameters must stay as they are.
		aq.ajax(nm.getNewsUrl(catId), JSONObject.class, this, "setNewsCallback");
		Log.e("ROMG setNews MIDDLE", ""+catId);
	}
	
	/**
	 * Results are stored under the category the url asked for, even if this row shows another one
	 * by now. They replace the category's list instead of merging with it.
	 */
	public void setNewsCallback(final String url, final JSONObject jsonObject, final AjaxStatus status)
	{
		if(jsonObject != null)
		{
			try {
				Log.e("ROMG setNewsCallback BEFORE", status.getMessage());
				// getNewsUrl must include category_id. Without it parseInt fails, and the
				// exception is only printed.
				int catId = Integer.parseInt(Uri.parse(url).getQueryParameter("category_id"));
				
				List<ESPackageNew> newsList = nm.convertJSONObjectToList(jsonObject, catId);		
				this.getMapNews().put(catId, newsList);				
				/************************
				 * Object of ESPackageCategoryDAO class 
				 ************************/ 
				ESPackageCategory catData = esCatDAO.get(catId);
				catData.setCatNews(newsList);
								 
				esCatDAO.saveOrUpdateNews(catData);
				esCatDAO.commit();
				this.getMapNewsCalling().put(catId, "");
				Log.e("ROMG setNewsCallback SUCCESS AFTER", status.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			// A null response, or an exception caught above, only logs; the CALLING marker for the
			// category is not cleared on that path.
			Log.e("ROMG setNewsCallback ERROR", ""+status.getMessage()+" / "+status.getError());
		}
		Log.e("ROMG setNewsCallback", "END");
	}
	
	public void changeWidth(final HorzListView hzlv, final int newsSize)
	{
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hzlv.getLayoutParams();		  
		// Example: a 720 px screen gives 170 px per image, so 10 news make the list 1700 px wide.
		params.width = (this.getImageSize(this.screenSize)*newsSize);
		hzlv.setLayoutParams(params);
	}
	
	@SuppressLint("NewApi")
    public static int getWidth(final Context mContext){
       int width=0;
       WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
       Display display = wm.getDefaultDisplay();
       // Display.getSize exists from API 13, one above HONEYCOMB_MR1, so older devices use the
       // deprecated getWidth; getHeight below follows the same split.
       if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR1){
         Point size = new Point();
         display.getSize(size);
         width = size.x;
       }else{
         width = display.getWidth();  // deprecated
       }
       return width;
   }
	
	@SuppressLint("NewApi")
    public static int getHeight(final Context mContext){
       int height=0;
       WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
       Display display = wm.getDefaultDisplay();
       if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR1){
         Point size = new Point();
         display.getSize(size);
         height = size.y;
       }else{
         height = display.getHeight();  // deprecated
       }
       return height;
   }
	
	public int getImageSize(final int omSize){
		int result = 100;
		// The threshold is strict: 471 gives 170 and 470 gives 100.
		if(omSize>470)result = 170;
		return result;
	}
	
	public Boolean omMapCategoryHasNews(final Map<Integer, List<ESPackageNew>> omMapNews, final int omCategoryId)
	{
		// Turns false when the key is missing, maps to null or maps to an empty list. A null map
		// throws inside the try, and the initial true is returned.
		Boolean omResult = true;	
		Boolean omEmpty = false;
		Boolean omNotExists = false;
		Boolean omIsNull = false;
		try
		{
			omNotExists = !omMapNews.containsKey(omCategoryId);
			omIsNull = omMapNews.get(omCategoryId) == null;
			if(!omIsNull)omEmpty = (omMapNews.get(omCategoryId).size()==0);
			else omEmpty = true;
			if(omNotExists || omIsNull || omEmpty)
					omResult = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return omResult;
	}
	
	public Boolean omMapCategoryIsCalling(final Map<Integer,String> omMapNewsCalling, final int omCategoryId)
	{
		// True only when the stored value is the "CALLING" literal that doInBackground puts. A
		// missing key, "" or a null map give false.
		Boolean omResult = false;
		Boolean omExists = false;
		Boolean omCalling = false;
		try
		{
			omExists = omMapNewsCalling.containsKey(omCategoryId);
			if(omExists)
			{
				omCalling=(omMapNewsCalling.get(omCategoryId)=="CALLING");
			}
			if(omCalling) 
				omResult = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return omResult;
	}
		
	public void showHideProgressBar(final int param){
		// Does nothing when no progress bar was set.
		if(this.getPbProgressCategory() != null)this.getPbProgressCategory().setVisibility(param);
	}	
	
	public void saveCategory(final ESPackageCategory catData){
		// Saves on a new thread and returns at once; nothing waits for the save or reports its
		// result.
		final Runnable r = new ESThreadCategory(catData);
		Log.e("saveCategory catData.getCatNews().size() START", ""+catData.getCatNews().size());
		new Thread(r).start();
		Log.e("saveCategory catData.getCatNews().size() END", ""+catData.getCatNews().size());
	}
	
	public void saveNews(final List<ESPackageNew> catNewsURL){
		// Same pattern as saveCategory: the news are written on a separate thread and the caller
		// does not wait.
		final Runnable r = new ESThreadNews(catNewsURL);
		new Thread(r).start();
	}
	
	 @SuppressLint("HandlerLeak")
	/**.
	  * private class ClientLoadingTaskNews. Asynctask class to load the news of a category.
	  * Use to asynchronous call of ESPackageCategoryDAO.class
	  */
	private class ClientLoadingTaskNews extends AsyncTask<String, String, String> {
		/**.
		 * onPreExecute
		 */
		@Override
		protected void onPreExecute() {
			showHideProgressBar(View.VISIBLE);
		}
		
		 /**.
		  * doInBackground, Loads the news of the category
		  * @param params, String Array
		  * @return String category id
		  */
		@Override
		protected String doInBackground(String... params) {
			try {				
				imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
				int catId = Integer.parseInt(params[0].toString());
				setCategoryId(catId);
				// A category already cached in mapNews skips both storage and network.
				if(!omMapCategoryHasNews(getMapNews(),catId))
				{
					esCatDAO = new ESPackageCategoryDAO(getContext());
					ESPackageCategory catData = esCatDAO.get(catId);
					// Only an empty stored list leads to a download, and only when no download for
					// this category is already marked.
					if(catData.getCatNews() == null || catData.getCatNews().size() == 0){
						//News download
						Boolean omCalling = omMapCategoryIsCalling(getMapNewsCalling(),catId);
						if(!omCalling)
						{
							// The marker is set before the blocking download so another task
							// sharing this map skips the category. setNewsSync clears it.
							getMapNewsCalling().put(catId, "CALLING");
							//Call JSON of the server 
							setNewsSync(catId);
						}
					}
					getMapNews().put(catId, catData.getCatNews());				
					getMapCat().put(catId, catData.getCatNews().size());	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning the id lets onPostExecute look up the cached list on the UI thread.
			return params[0].toString();
		}
		/**.
		 * onProgressUpdate;
		 * @param values , String Array
		 */
		@Override
	    protected void onProgressUpdate(String... values) {
	        super.onProgressUpdate(values[0]);  
	    }
		/**.
		 * onPostExecute;
		 * @param result, String value
		 */
		@Override
		protected void onPostExecute(String result) {
			int catId = Integer.parseInt(result.toString());
			setCategoryId(catId);
			news = getMapNews().get(catId);
			// With no cached list, the row keeps its old adapter and only hides the progress bar.
			if(news!=null)
			{
				changeWidth(getHlv(), news.size());
				// A new adapter is built each time, sized from the screen width read at
				// construction.
				adapter = new ESNewsAdapterNew(getContext(), R.layout.rowlayoutnews, news, getImageDownloaderExternal(),getImageSize(screenSize),displayImageOptions,imageLoader,getAq());				
				hlv.setAdapter(adapter);		
				
			}		
			showHideProgressBar(View.INVISIBLE);
		}
	}
	
	 /**
	  * Writes the category with saveOrUpdate on the shared esCatDAO, which must already exist.
	  * Errors are only printed.
	  */
	 private class ESThreadCategory implements Runnable {
		 ESPackageCategory catData = null;
		 
		 public ESThreadCategory(final ESPackageCategory catData){
			 this.catData = catData;
		 }
		 
		 public void run() {
			try {
				Log.e("ESThreadCategory catData.getCatNews().size()", ""+catData.getCatNews().size());
				esCatDAO.saveOrUpdate(catData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	 }
	 
	 /**
	  * Creates a fresh ESPackageNewDAO in the shared field and saves each news item in turn. An
	  * error stops the remaining items and is only printed.
	  */
	 private class ESThreadNews implements Runnable {
		 List<ESPackageNew> catNewsURL = null;
		 
		 public ESThreadNews(final List<ESPackageNew> catNewsURL){
			 this.catNewsURL = catNewsURL;
		 } 
		 
		 public void run() {
			try {
				/*************************************** 
				 * Object of ESPackageNewDAO class 
				 ***************************************/
				esNewsDAO = new ESPackageNewDAO(getContext());
				for (final ESPackageNew esPackageNew : catNewsURL)
				{
					esNewsDAO.saveOrUpdate(esPackageNew);				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	 }
}
