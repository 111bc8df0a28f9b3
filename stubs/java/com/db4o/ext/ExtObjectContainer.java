/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.ext;

import com.db4o.ObjectContainer;

public interface ExtObjectContainer extends ObjectContainer {
	boolean isClosed();
}
