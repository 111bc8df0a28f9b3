/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.foundation;

public class Iterators {
	@SuppressWarnings("rawtypes")
	public static final Iterator4 EMPTY_ITERATOR = new TreeKeyIterator(null);
}
