/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.query;

import com.db4o.ObjectSet;

/** constrain(SomeClass.class) picks the class; descend(field).constrain(value) asks that field to equal value. */
public interface Query {
	Query constrain(Object constraint);

	Query descend(String fieldName);

	<T> ObjectSet<T> execute();
}
