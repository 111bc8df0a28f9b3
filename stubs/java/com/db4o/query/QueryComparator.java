/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.query;

public interface QueryComparator<T> {
	int compare(T first, T second);
}
