/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.foundation;

/**
 * db4o's Iterator4 also declares reset, which is left out here.
 */
public interface Iterator4<T> {
	boolean moveNext();

	T current();
}
