/*
 * Synchronizes news categories between a remote JSON category index and the local store inherited
 * from ESPackageCategoryDAO. setCategories fetches the index through getDataFromURL and keeps the
 * top-level entries. It fills their news through NewsManager according to setFrom, saves each
 * category and commits once. refreshCategories and refreshCategory reload stored categories, merge
 * fresh news into their stored lists and save them the same way. The update methods report
 * outcomes through an ESResultCategoryVO status, code and message.
 */
package com.lanvotec.ensegundos.managers;

import android.content.Context;

import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.lanvotec.ensegundos.vos.ESResultCategoryVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class CategoriesManager extends ESPackageCategoryDAO {
	final int catQuantity = 0;
	final String tag = "JSON";
	Context context;

	public CategoriesManager(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Any exception leaves the initial empty list as the result.
	 */
	public List<ESPackageCategory> getCategories(String setFrom) {
		List<ESPackageCategory> catNews = new ArrayList<ESPackageCategory>();

		try {
			catNews = getDataFromDB(setFrom);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return catNews;
	}

	/**
	 * setFrom controls both the news fill and the save: "home" fetches news for each category,
	 * "settings" gives an empty list, and any other value leaves catNews unset.
	 */
	public ESResultCategoryVO setCategories(String setFrom) {
		ESResultCategoryVO dataObjSource = getDataFromURL();
		ESResultCategoryVO result = new ESResultCategoryVO();

		// A failed fetch (no network or a network error) is passed back unchanged. A null or
		// malformed payload instead ends in the catch below as ERRORJSON, because getJSONArray
		// then throws.
		if (dataObjSource.getStatus()){
			JSONObject dataObj = (JSONObject) dataObjSource.getResult();
			NewsManager nm = new NewsManager(context);

			try {
				JSONArray dataArray = dataObj.getJSONArray("categories");
				List<ESPackageCategory> lcatItem = new ArrayList<ESPackageCategory>();
				Integer catQuantityLocal = dataArray.length();

				for(int i = 0; i < catQuantityLocal; i++) {
					Integer idParent = dataArray.getJSONObject(i).getInt("parent");
					// Only root categories with parent 0 are kept, and subcategories are skipped.
					if (idParent == 0) {
						ESPackageCategory catItem = new ESPackageCategory();
						catItem.setId(dataArray.getJSONObject(i).getInt("id"));
						// The title is upper-cased before the replace, so "&amp;" also matches.
						// For example, "Arte &amp; Cultura" becomes "ARTE Y CULTURA".
						catItem.setCatTitle(dataArray.getJSONObject(i).getString("title").toString().toUpperCase().replace("&AMP;", "Y"));
						// The md5 is taken from the already cleaned, upper-cased title.
						catItem.setCatSHAID(md5(catItem.getCatTitle()));
						catItem.setCatDescription(dataArray.getJSONObject(i).getString("description").toString());

						if ("home".equalsIgnoreCase(setFrom)) {
							catItem.setCatNews(nm.setNews(catItem.getId()));
						} else if ("settings".equalsIgnoreCase(setFrom)){
							List<ESPackageNew> news = new ArrayList<ESPackageNew>();
							catItem.setCatNews(news);
						}

						catItem.setCatParent(idParent);
						catItem.setCatOrder(0);
						catItem.setCatShow(false);
						catItem.setCatStatus("Active");

						lcatItem.add(catItem);
					}
				}

				// Saves start only after the whole array has been parsed, so a JSON error midway
				// stores nothing from this run.
				for(ESPackageCategory catItem:lcatItem) {
					if ("settings".equalsIgnoreCase(setFrom)) {
						saveOrUpdate(catItem);
					} else {
						saveOrUpdateNews(catItem);
					}
				}

				// A single commit covers every save made in this run.
				commit();

				result.setStatus(true);
				result.setCode("OK");
				result.setMessage("Noticias actualizadas");
				result.setResult(null);
			} catch (Exception e) {
				result.setStatus(false);
				result.setCode("ERRORJSON");
				result.setMessage("Error en el formato de la data");
				result.setResult(null);
				e.printStackTrace();
			}
		} else {
			result = dataObjSource;
		}

		return result;
	}

	/**
	 * Uses getDataFromDB's choice between getAllSettings and getAll, then rebuilds each category's
	 * news list and saves it with saveOrUpdateNews.
	 */
	public ESResultCategoryVO refreshCategories(String setFrom) {
		ESResultCategoryVO result = new ESResultCategoryVO();

		try {
			List<ESPackageCategory> categorias = getDataFromDB(setFrom);
			NewsManager nm = new NewsManager(context);

			for (ESPackageCategory categoria : categorias) {
				List<ESPackageNew> newsDB = new ArrayList<ESPackageNew>();
				List<ESPackageNew> newsURL = new ArrayList<ESPackageNew>();
				List<ESPackageNew> catNews = new ArrayList<ESPackageNew>();

				// A category that already has news merges the stored items with fresh ones; a
				// category with none, or with a null list, takes the fetched list as it is.
				if (categoria.getCatNews() != null && categoria.getCatNews().size() != 0){
					newsDB = nm.getNews(categoria.getId());
					for (ESPackageNew newDB:newsDB) {
						catNews.add(newDB);
					}
					List<ESPackageNew> catNewsURL = nm.setNews(categoria.getId());
					// Drop one stored item from the end for every freshly fetched one, while any are left
					for (int i = 0; i < catNewsURL.size() && catNews.size() > 0; i++) {
						catNews.remove(catNews.size() - 1);
					}
					// Example: 10 stored and 3 fetched leaves 7 stored plus 3 new, 10 in all; 2
					// stored and 5 fetched leaves 0 stored plus 5 new.
					for (ESPackageNew newURL: catNewsURL) {
						catNews.add(newURL);
					}

					Comparator<ESPackageNew> comparator = new Comparator<ESPackageNew>() {
						@Override
						public int compare(ESPackageNew complexObject, ESPackageNew complexObject1) {
							// The arguments are swapped, so ids sort in descending order: ids 4,
							// 9, 7 become 9, 7, 4.
							return new Integer(complexObject1.getId()).compareTo(new Integer(complexObject.getId()));
						}
					};

					Collections.sort(catNews, comparator);

					categoria.setCatNews(catNews);
				} else {
					newsURL = nm.setNews(categoria.getId());
					for (ESPackageNew newURL: newsURL) {
						catNews.add(newURL);
					}
					categoria.setCatNews(catNews);
				}

				saveOrUpdateNews(categoria);
			}

			commit();

			result.setStatus(true);
			result.setCode("OK");
			result.setMessage("Noticias actualizadas");
			result.setResult(null);
		} catch (Exception e) {
			result.setStatus(false);
			result.setCode("ERRORJSON");
			result.setMessage("Error en el formato de la data");
			result.setResult(null);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Runs the same merge as refreshCategories for one category looked up by id. Any exception,
	 * whatever its cause, comes back as ERRORJSON.
	 */
	public ESResultCategoryVO refreshCategory(String setFrom, int catId) {
		ESResultCategoryVO result = new ESResultCategoryVO();

		try {
			NewsManager nm = new NewsManager(context);
			ESPackageCategory categoria = get(catId);
			List<ESPackageNew> newsDB = new ArrayList<ESPackageNew>();
			List<ESPackageNew> newsURL = new ArrayList<ESPackageNew>();
			List<ESPackageNew> catNews = new ArrayList<ESPackageNew>();

			if (categoria.getCatNews() != null && categoria.getCatNews().size() != 0){
				newsDB = nm.getNews(categoria.getId());
				for (ESPackageNew newDB:newsDB) {
					catNews.add(newDB);
				}
				List<ESPackageNew> catNewsURL = nm.setNews(categoria.getId());
				// Drop one stored item from the end for every freshly fetched one, while any are left
				for (int i = 0; i < catNewsURL.size() && catNews.size() > 0; i++) {
					catNews.remove(catNews.size()-1);
				}
				for (ESPackageNew newURL: catNewsURL) {
					catNews.add(newURL);
				}

				Comparator<ESPackageNew> comparator = new Comparator<ESPackageNew>() {
					@Override
					public int compare(ESPackageNew complexObject, ESPackageNew complexObject1) {
						return new Integer(complexObject1.getId()).compareTo(new Integer(complexObject.getId()));
					}
				};

				Collections.sort(catNews, comparator);

				categoria.setCatNews(catNews);
			} else {
				newsURL = nm.setNews(categoria.getId());
				for (ESPackageNew newURL: newsURL) {
					catNews.add(newURL);
				}
				categoria.setCatNews(catNews);
			}

			// Save and commit run only when the lookup and merge finished without throwing.
			saveOrUpdateNews(categoria);

			commit();

			result.setStatus(true);
			result.setCode("OK");
			result.setMessage("Noticias actualizadas");
			result.setResult(null);
		} catch (Exception e) {
			result.setStatus(false);
			result.setCode("ERRORJSON");
			result.setMessage("Error en el formato de la data");
			result.setResult(null);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * "settings" in any letter case reads through getAllSettings, and everything else reads
	 * through getAll. An exception yields the initial empty list.
	 */
	public List<ESPackageCategory> getDataFromDB(String setFrom) {
		List<ESPackageCategory> catData = new ArrayList<ESPackageCategory>();
		
		try {
			if ("settings".equalsIgnoreCase(setFrom)) {
				catData = getAllSettings();
			} else {
				catData = getAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return catData;
	}

	/**
	 * When offline, it returns NONET without sending any request. When online, the response body
	 * goes through jsonToObject and is stored as the result even if parsing produced null.
	 */
	public ESResultCategoryVO getDataFromURL() {
		ESResultCategoryVO result = new ESResultCategoryVO();

		if (isOnline(context)) {
			String catURL = "http://www.newsportal.example/?json=get_category_index";
			String deviceId = "DEVICE_ID_PLACEHOLDER";

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(catURL);
			request.addHeader("deviceId", deviceId);
			ResponseHandler<String> handler = new BasicResponseHandler();
			try {
				String json = httpclient.execute(request, handler);
				JSONObject resultObject = jsonToObject(json);
				
				result.setStatus(true);
				result.setCode("OK");
				result.setMessage("Noticias encontradas");
				result.setResult(resultObject);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result.setCode("ERRORNET");
				result.setMessage("Error de conexión con el servidor");
			} catch (IOException e) {
				e.printStackTrace();
				result.setCode("ERRORNET");
				result.setMessage("Error de conexión con el servidor");
			}
			// Runs after success and after either caught network error, releasing the client's
			// connections.
			httpclient.getConnectionManager().shutdown();
		} else {
			result.setStatus(false);
			result.setCode("NONET");
			result.setMessage("Sin conexión a la red");
			result.setResult(null);
		}

		return result;
	}

	/**
	 * Returns null instead of throwing when the text is not valid JSON.
	 */
	public JSONObject jsonToObject(String json) {
		JSONObject result = null;

		try {
			result = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
