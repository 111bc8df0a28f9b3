/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.config;

import java.util.HashMap;
import java.util.Map;

/** Keeps every setting; the store acts on cascadeOnDelete. */
public class EmbeddedConfiguration {
	private final Common common = new Common();

	public Common common() {
		return common;
	}

	public boolean cascadesOnDelete(Class<?> clazz) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			ObjectClass objectClass = common.classes.get(c.getName());
			if (objectClass != null && objectClass.cascadeOnDelete) {
				return true;
			}
		}
		return false;
	}

	/**
	 * db4o applies optimizeNativeQueries, cascadeOnUpdate and indexed, but this stub only records
	 * them.
	 */
	public static class Common {
		boolean optimizeNativeQueries;
		final Map<String, ObjectClass> classes = new HashMap<String, ObjectClass>();

		public void optimizeNativeQueries(boolean optimize) {
			optimizeNativeQueries = optimize;
		}

		public ObjectClass objectClass(Object clazz) {
			String name = clazz instanceof Class ? ((Class<?>) clazz).getName() : clazz.toString();
			return classes.computeIfAbsent(name, n -> new ObjectClass());
		}
	}

	public static class ObjectClass {
		boolean cascadeOnUpdate;
		boolean cascadeOnDelete;
		final Map<String, ObjectField> fields = new HashMap<String, ObjectField>();

		public ObjectField objectField(String name) {
			return fields.computeIfAbsent(name, n -> new ObjectField());
		}

		public void cascadeOnUpdate(boolean cascade) {
			cascadeOnUpdate = cascade;
		}

		public void cascadeOnDelete(boolean cascade) {
			cascadeOnDelete = cascade;
		}
	}

	public static class ObjectField {
		boolean indexed;

		public void indexed(boolean flag) {
			indexed = flag;
		}
	}
}
