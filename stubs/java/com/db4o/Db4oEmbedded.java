/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;
import com.db4o.internal.LocalObjectContainer;

public class Db4oEmbedded {

	public static EmbeddedConfiguration newConfiguration() {
		return new EmbeddedConfiguration();
	}

	/** Opens the database file at path, reading back what was committed to it. */
	public static ObjectContainer openFile(EmbeddedConfiguration config, String path) {
		return new LocalObjectContainer(config, path);
	}
}
