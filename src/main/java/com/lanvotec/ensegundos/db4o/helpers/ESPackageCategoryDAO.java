/*
 * Stores, looks up and deletes ESPackageCategory objects through a Db4oHelperNew, so it uses the
 * same shared container as the news DAO. Lookups by id or SHA id build a probe with one field set
 * and rely on query by example. The two list methods use a native predicate plus a sort by title.
 * commit(), close() and deleteDB() pass straight to the helper.
 */
package com.lanvotec.ensegundos.db4o.helpers;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.Db4oIOException;
import com.db4o.query.Predicate;
import com.db4o.query.QueryComparator;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.utils.ESUtils;

import java.util.ArrayList;
import java.util.List;

public class ESPackageCategoryDAO extends ESUtils {

	private ObjectContainer db;
	private Db4oHelperNew<ESPackageCategory> db4oHelperNew;

	public ESPackageCategoryDAO(Context context) {
		db4oHelperNew = new Db4oHelperNew<ESPackageCategory>(context);
		db = db4oHelperNew.db();
	}

	/**
	 * Inserts only when catExists is false, so a stored category with a non-empty title is never
	 * updated here. saveOrUpdateNews and saveOrUpdateSettings store unconditionally.
	 */
	public void saveOrUpdate(ESPackageCategory category) {
		if (!catExists(category.getId())) {
			db4oHelperNew.store(category);
		}
	}

	public void saveOrUpdateNews(ESPackageCategory category) {
		db4oHelperNew.store(category);
	}

	public void saveOrUpdateSettings(ESPackageCategory category) {
		db4oHelperNew.store(category);
	}

	/**
	 * A stored category with an empty title counts as missing. Query by example treats a zero id
	 * as no constraint, so get(0) does not filter by id and returns whichever category matches
	 * first.
	 */
	public Boolean catExists(int id) {
		Boolean toReturn = false;
		ESPackageCategory catOut = get(id);
		if (catOut != null) {
			if (catOut.getCatTitle().toString().length() > 0) {
				toReturn = true;
			}
		}
		return toReturn;
	}

	public void delete(ESPackageCategory category) {
		db4oHelperNew.delete(category);
	}

	/**
	 * Removes only the first category that matches the id.
	 */
	public void deleteById(int id) {
		ESPackageCategory category = new ESPackageCategory();
		category.setId(id);
		db4oHelperNew.delete(category);
	}

	public void deleteBySHAID(String catSHAID) {
		ESPackageCategory category = new ESPackageCategory();
		category.setCatSHAID(catSHAID);
		db4oHelperNew.delete(category);
	}

	public List<ESPackageCategory> getAllSettings() {
		List<ESPackageCategory> listCats = new ArrayList<ESPackageCategory>();
		ObjectSet<ESPackageCategory> objSet = null;
		try {
			// Keeps ids above zero and sorts them ascending by catTitle using String.compareTo.
			Predicate<ESPackageCategory> p = new Predicate<ESPackageCategory>() {
				public boolean match(ESPackageCategory st) {
					return (st.getId() > 0);
				}
			};

			QueryComparator<ESPackageCategory> qc = new QueryComparator<ESPackageCategory>() {
				public int compare(ESPackageCategory complexObject,
						ESPackageCategory complexObject1) {
					return complexObject.getCatTitle().compareTo(
							complexObject1.getCatTitle());
				}
			};

			objSet = db4oHelperNew.getAll(ESPackageCategory.class, p, qc);

			if (objSet.hasNext()) {
				// Returns the live ObjectSet when there are matches, or a new empty ArrayList
				// otherwise.
				listCats = objSet;
			}
		} catch (Db4oIOException e) {
			e.printStackTrace();
		}
		return listCats;
	}

	public List<ESPackageCategory> getAll() {
		List<ESPackageCategory> listCats = new ArrayList<ESPackageCategory>();
		ObjectSet<ESPackageCategory> objSet = null;
		try {
			// Keeps only categories whose catShow is true, sorted by catTitle the same way as
			// getAllSettings.
			Predicate<ESPackageCategory> p = new Predicate<ESPackageCategory>() {
				public boolean match(ESPackageCategory st) {
					return st.getCatShow();
				}
			};

			QueryComparator<ESPackageCategory> qc = new QueryComparator<ESPackageCategory>() {
				public int compare(ESPackageCategory complexObject,
						ESPackageCategory complexObject1) {
					return complexObject.getCatTitle().compareTo(
							complexObject1.getCatTitle());
				}
			};

			objSet = db4oHelperNew.getAll(ESPackageCategory.class, p, qc);

			if (objSet.hasNext()) {
				listCats = objSet;
			}
		} catch (Db4oIOException e) {
			e.printStackTrace();
		}
		return listCats;
	}

	public ESPackageCategory getBySHAID(String catSHAID) {
		ESPackageCategory category = new ESPackageCategory();
		category.setCatSHAID(catSHAID);
		ESPackageCategory catOut = db4oHelperNew.get(category);
		return catOut;
	}

	/**
	 * getById and get build the same id probe and return the same result.
	 */
	public ESPackageCategory getById(int id) {
		ESPackageCategory category = new ESPackageCategory();
		category.setId(id);
		ESPackageCategory catOut = db4oHelperNew.get(category);
		return catOut;
	}

	public ESPackageCategory get(int id) {
		ESPackageCategory catTemp = new ESPackageCategory();
		catTemp.setId(id);
		ESPackageCategory catOut = db4oHelperNew.get(catTemp);
		return catOut;
	}

	public void close() {
		db4oHelperNew.close();
	}

	public void commit() {
		db4oHelperNew.commit();
	}

	public void deleteDB() {
		db4oHelperNew.deleteDB();
	}

	public void clearDB() {
		// Deletes each stored category one by one; with cascade on delete, the objects they
		// reference go too.
		db4oHelperNew.deleteAll(ESPackageCategory.class);
	}

}
