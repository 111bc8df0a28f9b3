/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o;

import com.db4o.ext.ExtObjectContainer;
import com.db4o.query.Predicate;
import com.db4o.query.Query;
import com.db4o.query.QueryComparator;

/**
 * db4o's ObjectContainer also has rollback, activate and deactivate, which are left out here.
 */
public interface ObjectContainer {

	/** Stores the object and every object it reaches; a known object is updated. */
	void store(Object object);

	/** A Class gives all its objects; an object gives those whose fields equal its non-default ones. */
	<T> ObjectSet<T> queryByExample(Object example);

	<T> ObjectSet<T> query(Predicate<T> predicate);

	<T> ObjectSet<T> query(Predicate<T> predicate, QueryComparator<T> comparator);

	<T> ObjectSet<T> query(Class<T> clazz);

	Query query();

	void delete(Object object);

	/** Writes every stored object to the file. */
	void commit();

	/** Commits and closes. */
	boolean close();

	ExtObjectContainer ext();
}
