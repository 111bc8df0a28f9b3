/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.typehandlers;

public interface TypeHandler4 {
	/** True when values of this type can hold references to other stored objects. */
	boolean isCascading();
}
