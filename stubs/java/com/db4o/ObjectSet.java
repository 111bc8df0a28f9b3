/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o;

import java.util.Iterator;
import java.util.List;

/** A query's result: a list that can also be walked once with hasNext and next. */
public interface ObjectSet<T> extends List<T>, Iterator<T> {
}
