/*
 * Stores, looks up and deletes ESPackageNew objects through a Db4oHelperNew. getAll, getBySHAID
 * and getByCatId query the container captured at construction instead of calling db() again.
 */
package com.lanvotec.ensegundos.db4o.helpers;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.query.Predicate;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.lanvotec.ensegundos.utils.ESUtils;

import java.util.List;

public class ESPackageNewDAO extends ESUtils {

	private ObjectContainer db;
	private Db4oHelperNew<ESPackageNew> db4oHelperNew;

	public ESPackageNewDAO(Context context) {
		db4oHelperNew = new Db4oHelperNew<ESPackageNew>(context);
		db = db4oHelperNew.db();
	}

	public void saveOrUpdate(ESPackageNew news) {
		db4oHelperNew.store(news);
	}

	public void delete(ESPackageNew news) {
		db4oHelperNew.delete(news);
	}

	public void deleteById(int id) {
		ESPackageNew news = new ESPackageNew();
		news.setId(id);
		db4oHelperNew.delete(news);
	}

	/**
	 * Matches by newSHAID and deletes only the first hit.
	 */
	public void deleteBySHAID(String catSHAID) {
		ESPackageNew news = new ESPackageNew();
		news.setNewSHAID(catSHAID);
		db4oHelperNew.delete(news);
	}

	public List<ESPackageNew> getAll() {
		return db.query(ESPackageNew.class);
	}

	/**
	 * Returns every news item with that newSHAID, whereas deleteBySHAID removes only one.
	 */
	public List<ESPackageNew> getBySHAID(String catSHAID) {
		ESPackageNew news = new ESPackageNew();
		news.setNewSHAID(catSHAID);
		return db.queryByExample(news);
	}

	public ESPackageNew getById(int id) {
		ESPackageNew news = new ESPackageNew();
		news.setId(id);
		ESPackageNew newsFoundHelper = db4oHelperNew.get(news);
		return newsFoundHelper;
	}

	/**
	 * True only for a stored news item that has both the id and the category id and a non-empty
	 * title.
	 */
	public Boolean newsExists(int id, int catId) {
		Boolean toReturn = false;
		ESPackageNew newsOut = getNative(id, catId);
		if (newsOut != null) {
			if (newsOut.getNewTitle().toString().length() > 0) {
				toReturn = true;
			}
		}
		return toReturn;
	}

	public ESPackageNew get(int id) {
		ESPackageNew newsTemp = new ESPackageNew();
		newsTemp.setId(id);
		ESPackageNew newsOut = db4oHelperNew.get(newsTemp);
		return newsOut;
	}

	public ESPackageNew getNative(int id, int catId) {
		Predicate<ESPackageNew> p = new Predicate<ESPackageNew>() {
			public boolean match(ESPackageNew st) {
				// Compares both fields exactly, so unlike the example probes in get, an id of 0
				// matches only id 0.
				return (st.getId() == id && st.getNewCatId() == catId);
			}
		};
		ESPackageNew newsOut = db4oHelperNew.getNative(p);
		return newsOut;
	}

	/**
	 * Query by example treats a catId of 0 as no constraint, so getByCatId(0) does not filter by
	 * category.
	 */
	public List<ESPackageNew> getByCatId(int catId) {
		ESPackageNew news = new ESPackageNew();
		news.setNewCatId(catId);
		return db.queryByExample(news);
	}

}
