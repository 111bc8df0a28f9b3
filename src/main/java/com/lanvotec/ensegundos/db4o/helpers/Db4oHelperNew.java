/*
 * Generic db4o access over one container held in a static field, so every Db4oHelperNew shares it,
 * whatever its type argument. db() opens the file lazily in the app's private data directory with
 * indexes on category and news fields, and reopens it after close(). get, getNative and store
 * catch and log exceptions, while the field, bulk and delete helpers let them propagate. No helper
 * commits on its own; callers invoke commit() themselves.
 */
package com.lanvotec.ensegundos.db4o.helpers;

import android.content.Context;
import android.util.Log;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.query.Predicate;
import com.db4o.query.Query;
import com.db4o.query.QueryComparator;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Db4oHelperNew<T> {

	private Context context;
	private final String dbName;
	private static ObjectContainer oc = null;

	public Db4oHelperNew(Context cntx) {
		dbName = "OMESDatabase.db4o";
		context = cntx;
	}

	public ObjectContainer db() {
		ObjectContainer tmpoc = null;
		try {
			// A closed container is replaced rather than reused, so db() keeps working after
			// close() or deleteDB().
			if ((oc == null) || oc.ext().isClosed()) {
				oc = Db4oEmbedded.openFile(dbConfig(), db4oDBFullPath(context));
			}
			tmpoc = oc;
		} catch (Exception ie) {
			Log.e(Db4oHelperNew.class.getName(), ie.toString());
		}
		return tmpoc;
	}

	public void setDb(ObjectContainer objectContainer) {
		oc = objectContainer;
	}

	/**
	 * Indexes id, catTitle, catOrder and catShow on categories, and id and newCatId on news.
	 * Cascade on update and delete makes storing or deleting a category carry through to the
	 * objects it references.
	 */
	private EmbeddedConfiguration dbConfig() throws IOException {
		EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();
		configuration.common().optimizeNativeQueries(true);
		configuration
				.common()
				.objectClass(ESPackageCategory.class)
				.objectField("id")
				.indexed(true);
		configuration.common().objectClass(ESPackageCategory.class)
				.objectField("catTitle").indexed(true);
		configuration.common().objectClass(ESPackageCategory.class)
				.objectField("catOrder").indexed(true);
		configuration.common().objectClass(ESPackageCategory.class)
				.objectField("catShow").indexed(true);
		configuration.common().objectClass(ESPackageCategory.class)
				.cascadeOnUpdate(true);
		configuration.common().objectClass(ESPackageCategory.class)
				.cascadeOnDelete(true);
		configuration.common().objectClass(ESPackageNew.class)
				.objectField("id").indexed(true);
		configuration.common().objectClass(ESPackageNew.class)
				.objectField("newCatId").indexed(true);
		return configuration;
	}

	private String db4oDBFullPath(Context ctx) {
		File myFile = new File(ctx.getDir("data", Context.MODE_PRIVATE), dbName);
		String omESPath = myFile.getAbsolutePath();
		return omESPath;
	}

	public void store(T t) {
		try {
			ObjectContainer db = db();
			db.store(t);
		} catch (Exception e) {
			Log.e(Db4oHelperNew.class.getName(), e.getMessage());
		}
	}

	/**
	 * Returns the first object the native query matches, or null when nothing matches or any
	 * exception is thrown.
	 */
	public T getNative(Predicate<T> p) {
		T t = null;
		List<T> list = null;
		try {
			ObjectContainer db = db();
			list = db.query(p);
			if (list.size() > 0) {
				t = list.get(0);
			}
		} catch (Exception e) {
			Log.e(Db4oHelperNew.class.getName(), e.getMessage());
			t = null;
		}
		return t;
	}

	/**
	 * In query by example, probe fields holding default values (null, 0, false) add no constraint.
	 * So a probe whose only non-default field is id 5 matches the stored objects with id 5.
	 */
	public T get(T ex) {
		T t = null;
		try {
			ObjectContainer db = db();
			ObjectSet<T> objSet = db.queryByExample(ex);
			if (objSet.hasNext()) {
				t = objSet.next();
			}
		} catch (Exception e) {
			Log.e(Db4oHelperNew.class.getName(), e.getMessage());
			t = null;
		}
		return t;
	}

	public T getByField(Class<T> clazz, String fieldName, String value) {
		ObjectContainer db = db();
		Query q = db.query();
		q.constrain(clazz);
		// Unlike get, exceptions here reach the caller.
		q.descend(fieldName).constrain(value);
		ObjectSet<T> result = q.execute();
		T t = result.hasNext() ? result.next() : null;
		return t;
	}

	public ObjectSet<T> getAll(Class<T> clazz) {
		ObjectContainer db = db();
		// Passing a Class to queryByExample returns every stored instance of that class.
		ObjectSet<T> result = db.queryByExample(clazz);
		return result;
	}

	public ObjectSet<T> getAll(Class<T> clazz, Predicate<T> p,
			QueryComparator<T> qc) {
		ObjectSet<T> result;
		ObjectContainer db = db();
		// Filtering and sorting need both a predicate and a comparator; if either is null, the
		// result is every instance, unfiltered and unsorted.
		if (qc != null && p != null) {
			result = db.query(p, qc);
		} else {
			result = db.queryByExample(clazz);
		}
		return result;
	}

	public void deleteAll(Class<T> clazz) {
		ObjectContainer db = db();
		ObjectSet<T> set = db.queryByExample(clazz);
		while (set.hasNext()) {
			db.delete(set.next());
		}
	}

	public void delete(T ex) {
		ObjectContainer db = db();
		T t = get(ex);
		if (t != null) {
			db.delete(t);
		}
	}

	public void deleteByField(Class<T> clazz, String fieldName, String value) {
		ObjectContainer db = db();
		T t = getByField(clazz, fieldName, value);
		if (t != null) {
			db.delete(t);
		}
	}

	public int size(Class<T> clazz) {
		return getAll(clazz).size();
	}

	public void commit() {
		if (oc != null) {
			oc.commit();
		}
	}

	public void close() {
		if (oc != null) {
			oc.close();
		}
	}

	/**
	 * Closing first releases the file so it can be deleted; the next db() call then creates a
	 * fresh, empty database.
	 */
	public void deleteDB() {
		close();
		new File(db4oDBFullPath(context)).delete();
	}

	public void accessDb4o() {
		try {
			db();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oc != null) {
				oc.close();
			}
		}
	}

}
