/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.internal;

import com.db4o.internal.marshall.CollectIdContext;
import com.db4o.typehandlers.TypeHandler4;

import java.lang.reflect.Field;
import java.util.Collection;

/** A stored class, as its own type handler: it reaches other objects through its non-value fields. */
public class ClassMetadata implements TypeHandler4 {
	private final LocalObjectContainer container;
	private final Class<?> clazz;

	public ClassMetadata(LocalObjectContainer container, Class<?> clazz) {
		this.container = container;
		this.clazz = clazz;
	}

	public boolean isPrimitive() {
		return LocalObjectContainer.isValue(clazz);
	}

	public TypeHandler4 typeHandler() {
		return this;
	}

	@Override
	public boolean isCascading() {
		for (Field f : container.fields(clazz)) {
			if (!LocalObjectContainer.isValue(f.getType())) {
				return true;
			}
		}
		return false;
	}

	/** Adds to the context the id of every stored object that the context's object references. */
	public void collectIDs(CollectIdContext context) {
		Object o = container.objectForId(context.id());
		for (Field f : container.fields(clazz)) {
			collect(LocalObjectContainer.fieldValue(f, o), context);
		}
	}

	private void collect(Object value, CollectIdContext context) {
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				collect(element, context);
			}
		} else {
			int id = container.idOf(value);
			if (id > 0) {
				context.addId(id);
			}
		}
	}

	@Override
	public String toString() {
		return "ClassMetadata(" + clazz.getName() + ")";
	}
}
