/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.internal;

import com.db4o.typehandlers.TypeHandler4;

public class Handlers4 {

	public static boolean isCascading(TypeHandler4 handler) {
		return handler.isCascading();
	}
}
