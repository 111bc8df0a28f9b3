/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.cs.internal.objectexchange;

import com.db4o.foundation.Iterator4;

public interface ReferenceCollector {
	Iterator4<Integer> referencesFrom(int id);
}
