/*
 * Fetches a category's news posts as JSON from a news web service through AQuery, turns unseen
 * posts into ESPackageNew items and merges them into the category's stored news list. setNewsAsync
 * goes through the reflective callback setNewsCallback, while setNewsSync, also run in the
 * background by UpdateNewsByCategory, blocks on the request. Both paths read stored news through
 * the inherited getByCatId, skip posts that newsExists reports, trim and append, sort by
 * descending id and save the category through ESPackageCategoryDAO. The categoryId field is shared
 * state: setNewsAsync and setNewsSync overwrite it and UpdateNewsByCategory reads it.
 */
package com.lanvotec.ensegundos.managers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageNewDAO;
import com.lanvotec.ensegundos.eventhandlers.ESEventMethods;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.sileria.android.view.HorzListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getByCatId, newsExists and md5 are inherited from ESPackageNewDAO, and ESEventMethods supplies
 * the update and category hooks near the end.
 */
public class NewsManager extends ESPackageNewDAO implements ESEventMethods{
	 /**
	  * Sent as a request header only by getDataFromURLOLD.
	  */
	 String deviceId = "mydevice";
	 final String tag = "NMGR JSON: ";
	 /**
	  * Becomes the count query parameter, so each request asks the service for 15 posts.
	  */
	 final int newsQuantityPerCategory = 15;
	 /**
	  * Holds the last category given to setNewsAsync, setNewsSync or setCategoryId, and
	  * UpdateNewsByCategory refreshes that one.
	  */
	 int categoryId=0;
	 Context context;
	 /**
	  * Loads and saves the category records whose news lists the merge replaces.
	  */
	 ESPackageCategoryDAO esCatDAO;
		
	public NewsManager(Context contextParam){
		super(contextParam);
		context = contextParam;
		esCatDAO = new ESPackageCategoryDAO(context);
	}
	/**
	 * Any exception is printed and null returned, so callers that iterate the result fail when the
	 * lookup fails.
	 */
	public List<ESPackageNew> getNews(int id){
		List<ESPackageNew> news = null;
		try {
			news = this.getDataFromDB(id);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}
	
	/**
	 * Example: category 4 gives category_id=4&count=15, plus an exclude list that drops fields
	 * such as tags and comments from each post.
	 */
	public String getNewsUrl(int categoryId) {
		String newsURL = "http://www.newsportal.example/?json=get_category_posts&category_id="+categoryId+"&count="+newsQuantityPerCategory+"&exclude=type,slug,categories,tags,comments,comment_count,comment_status,modified,status";
		return newsURL;
	}

	/**
	 * Fetches and parses synchronously but stores nothing.
	 */
	public List<ESPackageNew> setNews(int id){
		List<ESPackageNew> newsList = this.getNewsFromURL(id);
		return newsList;
	}
	
	/**
	 * Only logs the url; the response is handled by jsonCallbackTest.
	 */
	public void asyncJsonTest(int catId){
		String url = getNewsUrl(catId);
		Log.e("NMGR asyncJsonTest START", url);
          AQuery aq = new AQuery(context);
          aq.ajax(url, JSONObject.class,this,"jsonCallbackTest");
          Log.e("NMGR asyncJsonTest MIDDLE", url);
	}
	
	public void jsonCallbackTest(String url, JSONObject json, AjaxStatus status){
		    if(json != null){
		          Log.e("NMGR asyncJsonTest OK", json.toString().length()+"");
		    }else{
		          Log.e("NMGR asyncJsonTest ERROR", status.getMessage());
		    }
	}
	
	/**
	 * Returns at once; AQuery later calls setNewsCallback by that name.
	 */
	public void setNewsAsync(final int categoryId){
          AQuery aq = new AQuery(context);
          this.setCategoryId(categoryId);
          aq.ajax(getNewsUrl(categoryId), JSONObject.class,this,"setNewsCallback");
	}
	
	/**
	 * AQuery finds this callback by reflection through the name passed to ajax(), so the name and
	 * the (String, JSONObject, AjaxStatus) parameters must stay as they are. The category is the
	 * one the url asked for, whatever setNewsAsync or setNewsSync calls came in between.
	 */
	public void setNewsCallback(String url, JSONObject jsonObject, AjaxStatus status){
		try {
	    if(jsonObject != null){
  		   	// A missing or non-numeric category_id throws here, the outer catch logs it and
  		   	// nothing is saved.
  		   	int catId = Integer.parseInt(Uri.parse(url).getQueryParameter("category_id"));
	  		List<ESPackageNew> catNewsURLTMP = new ArrayList<ESPackageNew>();
	  		List<ESPackageNew> catNews = new ArrayList<ESPackageNew>();
	  		// If getNews returned null this throws and the catch ends the update without saving.
	  		Iterator<ESPackageNew> i = this.getNews(catId).iterator();
	  		while(i.hasNext()){
				ESPackageNew newsDB = i.next();
				catNews.add(newsDB);
				}
	  		
			if(jsonObject!=null){
				catNewsURLTMP = this.convertJSONObjectToList(jsonObject,catId);
	  		}
			
			// drop one stored item from the end for every newly fetched one
			for (int iii = 0; iii < catNewsURLTMP.size(); iii++) {
	  				// With n stored and m fetched items the result has max(n, m): 15 stored and 3
	  				// new leave 12 plus 3, while 2 stored and 5 new remove both and keep the 5.
	  				// Which stored items go depends on the order getByCatId returns.
	  				int iCounter = catNews.size();
	  				if(iCounter>0){
	  					catNews.remove(iCounter-1);
	  				}
			}
			
			i = catNewsURLTMP.iterator();
			while(i.hasNext()){
				ESPackageNew newsURL = i.next();
				catNews.add(newsURL);
			}
			
			
			// The parameters are swapped so larger ids come first: ids 5, 9, 7 sort to 9, 7, 5.
			final Comparator<ESPackageNew> myComparator = new Comparator<ESPackageNew>() {
				@Override
				public int compare(ESPackageNew complexObject2, ESPackageNew complexObject1) {
					//descending
					int returnValue = new Integer(complexObject1.getId()).compareTo(new Integer(complexObject2.getId()));
					return returnValue;
	            }
			};

			Collections.sort(catNews, myComparator);
			
			// The category's whole news list is replaced, and commit persists the change.
			ESPackageCategory catData = esCatDAO.get(catId);
			catData.setCatNews(catNews);
			esCatDAO.saveOrUpdateNews(catData);
			esCatDAO.commit();
		}
	    }catch (Exception e) {
	        e.printStackTrace();
	    } 
	} 
	
	/**
	 * Blocks the calling thread until the request ends, then runs the same merge as
	 * setNewsCallback with the category taken from the argument.
	 */
	public void setNewsSync(int categoryId){
	    try {
    		this.setCategoryId(categoryId);
  		  	AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
          cb.url(this.getNewsUrl(categoryId)).type(JSONObject.class);
          AQuery aq = new AQuery(context);
          aq.sync(cb);
          JSONObject jsonObject =  cb.getResult();
          
		  		List<ESPackageNew> catNewsURLTMP = new ArrayList<ESPackageNew>();
		  		List<ESPackageNew> catNews = new ArrayList<ESPackageNew>();
		  		Iterator<ESPackageNew> i = this.getNews(categoryId).iterator();
		  		while(i.hasNext()){
					ESPackageNew newsDB = i.next();
					catNews.add(newsDB);
					}
		  		
				// A failed request gives null, so no items are added and the stored list is only
				// re-sorted and saved again.
				if(jsonObject!=null){
					catNewsURLTMP = this.convertJSONObjectToList(jsonObject,categoryId);
		  		}
				
				// drop one stored item from the end for every newly fetched one
				for (int iii = 0; iii < catNewsURLTMP.size(); iii++) {
		  				int iCounter = catNews.size();
		  				if(iCounter>0){
		  					catNews.remove(iCounter-1);
		  				}
				}
				
				i = catNewsURLTMP.iterator();
				while(i.hasNext()){
					ESPackageNew newsURL = i.next();
					catNews.add(newsURL);
				}
				
				
				final Comparator<ESPackageNew> myComparator = new Comparator<ESPackageNew>() {
					@Override
					public int compare(ESPackageNew complexObject2, ESPackageNew complexObject1) {
						//descending
						int returnValue = new Integer(complexObject1.getId()).compareTo(new Integer(complexObject2.getId()));
						return returnValue;
		            }
				};

				Collections.sort(catNews, myComparator);
				
				ESPackageCategory catData = esCatDAO.get(categoryId);
				catData.setCatNews(catNews);
				esCatDAO.saveOrUpdateNews(catData);
				esCatDAO.commit();
	    }catch (Exception e) {
	        e.printStackTrace();
	    } 
  	} 
	

	/**
	 * syncJson returns null when the request fails, and getJSONArray on null then raises a
	 * NullPointerException, which convertJSONObjectToList does not catch.
	 */
	public List<ESPackageNew> getNewsFromURL(int categoryId){
		JSONObject dataObj = this.getDataFromURL(categoryId);
		List<ESPackageNew> newsList = this.convertJSONObjectToList(dataObj, categoryId);
		return newsList;
	}
	
	/**
	 * Builds items only for posts whose id newsExists doesn't find in this category, so repeated
	 * fetches add no duplicates. A JSONException, for example a missing title_plain, stops the
	 * loop and returns the items built before it.
	 */
	public List<ESPackageNew> convertJSONObjectToList(JSONObject dataObj, int catId){
		List<ESPackageNew> news = new ArrayList<ESPackageNew>();
		try {
            JSONArray newsDataArray = dataObj.getJSONArray("posts");
            for(int ii=0; ii < newsDataArray.length(); ii++){
            	
            	ESPackageNew newItem = new ESPackageNew();
            	
            	newItem.setId(newsDataArray.getJSONObject(ii).getInt("id"));
            	
            	if(!this.newsExists(newItem.getId(), catId)){
            		
            		// "&amp;" becomes "y" and the listed numeric entities are removed outright.
            		String titlePlainClean = newsDataArray.getJSONObject(ii).getString("title_plain").toString()
            				.replace("&amp;", "y")
            				.replace("&#8230;", "")
            				.replace("&#8221;", "")
            				.replace("&#8220;", "")
            				.replace("&#8217;", "")
            				.replace("&#215;", "")
            				.replace("&#038;", "")
            				.replace("&#8211;", "");
            		newItem.setNewTitle(titlePlainClean);
            		
            		newItem.setNewHiperlink(newsDataArray.getJSONObject(ii).getString("url").toString());
            		newItem.setNewDescription(newsDataArray.getJSONObject(ii).getString("content").toString());
            		// The SHA ID field holds the inherited md5 of the post url.
            		newItem.setNewSHAID(this.md5(newItem.getNewHiperlink()));
            		newItem.setNewDate(newsDataArray.getJSONObject(ii).getString("date").toString());
            		newItem.setNewAuthor(newsDataArray.getJSONObject(ii).getJSONObject("author").getString("name").toString());
            		newItem.setNewCatId(catId);
            		newItem.setNewStatus("Active");
            		
            		// A post without thumbnail or attachments keeps an empty string for that
            		// image.
            		String imgUrl = "";
            		String imgUrlBig = "";
            		if(newsDataArray.getJSONObject(ii).has("thumbnail")){
                		imgUrl = newsDataArray.getJSONObject(ii).getString("thumbnail").toString();
                	}
            		newItem.setNewImage(imgUrl);
            		
		                	if(newsDataArray.getJSONObject(ii).has("attachments")){
		                		JSONArray attachmentsDataArray = newsDataArray.getJSONObject(ii).getJSONArray("attachments");
		                		// Each attachment with a url overwrites the previous one, so the
		                		// last attachment wins.
		                		for(int iii=0; iii < attachmentsDataArray.length(); iii++){
			                    	if(attachmentsDataArray.getJSONObject(iii).has("url")){
			                    		imgUrlBig = attachmentsDataArray.getJSONObject(iii).getString("url").toString();
			                    	}
		                		}
		                	}
		        	newItem.setNewImageBig(imgUrlBig);
		        	
            		news.add(newItem);
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return news;
	}

	public List<ESPackageNew> getDataFromDB(int id){
		// Delegates to the inherited getByCatId.
		return this.getByCatId(id);
	}
	
	public JSONObject getDataFromURL(int categoryId){
		JSONObject resultObject = null;

		resultObject = syncJson(categoryId);
		
		return resultObject;
	}
	
	/**
	 * "async" only starts a request that jsonCallback logs and returns null, "sync" blocks and
	 * returns the parsed object, and any other value returns null with no request.
	 */
	public JSONObject getDataFromURL(int categoryId, String method){
		JSONObject resultObject = null;

		if("async".equals(method)){
                asyncJson(categoryId);
        }else if("sync".equals(method)){
        	resultObject = syncJson(categoryId);
        }
		
		return resultObject;
	}

	/**
	 * Uses Apache HttpClient; BasicResponseHandler throws HttpResponseException, a
	 * ClientProtocolException, for status 300 or above, so that case yields null.
	 */
	public JSONObject getDataFromURLOLD(int categoryId){
		JSONObject resultObject = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(getNewsUrl(categoryId));
		request.addHeader("deviceId", deviceId);
		ResponseHandler<String> handler = new BasicResponseHandler();
		try {
			String json = httpclient.execute(request, handler);
			resultObject = jsonToObject(json);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after either catch, so the connection manager is shut down on failure too.
		httpclient.getConnectionManager().shutdown();
		return resultObject;
	}

	/**
	 * Returns null when the string is not a valid JSON object.
	 */
	public JSONObject jsonToObject(String json){
		JSONObject result = null;
		try {
			result = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	public void asyncJson(int categoryId){
          AQuery aq = new AQuery(context);
          Log.e("NMGR asyncJson START", categoryId+"");
          aq.ajax(this.getNewsUrl(categoryId), JSONObject.class,this,"jsonCallback");
          Log.e("NMGR asyncJson MIDDLE", categoryId+"");
	}
	
	/**
	 * Blocks until the request finishes; getResult is null when it failed.
	 */
	public JSONObject syncJson(int categoryId){
          AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
          cb.url(this.getNewsUrl(categoryId)).type(JSONObject.class);
          AQuery aq = new AQuery(context);
          aq.sync(cb);
          JSONObject jo =  cb.getResult();
          return jo;
	}
	
	/**
	 * Only logs the post count and stores nothing.
	 */
	public void jsonCallback(String url, JSONObject json, AjaxStatus status){
	    if(json != null){
	          try {
		          Log.e("NMGR jsonCallback SUCCESS BEFORE", status.getMessage());
		          JSONArray newsDataArray = json.getJSONArray("posts");
		          Log.e("NMGR jsonCallback SUCCESS AFTER", newsDataArray.length()+"");
	          } catch (JSONException e) {
	              e.printStackTrace();
	          }
	    }else{
	          Log.e("NMGR jsonCallback ERROR", status.getMessage() + " / " + status.getError());
	    }
	    Log.e("NMGR asyncJson", "END");
	}
	
	  /**
	   * Passes the current categoryId as a string, which doInBackground parses back before running
	   * setNewsSync off the main thread.
	   */
	  @Override
	  public void UpdateNewsByCategory(){
		      ClientLoadingTaskNews tasknews = new ClientLoadingTaskNews();
		      tasknews.execute(getCategoryId()+"");
	      }
	  /**
	   * UpdateNewsByCategoryAsync and UpdateNewsByCategoryRefresh do nothing.
	   */
	  @Override
	  public void UpdateNewsByCategoryAsync(){}
	    @Override
	    public void UpdateNewsByCategoryRefresh(){
	    	
	    }
	  
	    /**
	     * Only doInBackground does work; the pre and post hooks are empty.
	     */
	    private class ClientLoadingTaskNews extends AsyncTask<String	, String, String> {
			  @Override
			  protected void onPreExecute() {
			  }
		      @Override
		      protected String doInBackground(String... params) {
		        try {
		        		// Merges the new items into the stored news and saves them, as the service does.
		        		setNewsSync(Integer.parseInt(params[0]));
				} catch (Exception e) {
				  e.printStackTrace();
				}
		        return "";
		      }
		
		      @Override
		      protected void onPostExecute(String result) {
		      }
		
		      @Override
		      protected void onProgressUpdate(String... values) {
		          // Only the first progress value is forwarded.
		          super.onProgressUpdate(values[0]);
		      }
	    }
	    
	    
	    @Override
	    public int getCategoryId() {
			return categoryId;
		}

		@Override
		public void setCategoryId(int categoryId) {
			this.categoryId = categoryId;
		}

		/**
		 * No list view is held: getHlv always returns null and setHlv discards its argument.
		 */
		@Override
		public HorzListView getHlv() {
			return null;
		}

		@Override
		public void setHlv(HorzListView hlv) {
		}
}
