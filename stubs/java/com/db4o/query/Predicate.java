/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.query;

import java.lang.reflect.Method;

/** A native query: the objects of match's parameter type for which match is true. */
public abstract class Predicate<T> {

	public abstract boolean match(T candidate);

	public Class<?> extentType() {
		for (Class<?> c = getClass(); c != Predicate.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals("match") && m.getParameterCount() == 1 && !m.isBridge()) {
					return m.getParameterTypes()[0];
				}
			}
		}
		return Object.class;
	}
}
