/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.internal;

public class Transaction {
	protected final LocalObjectContainer container;

	public Transaction(LocalObjectContainer container) {
		this.container = container;
	}

	public LocalObjectContainer container() {
		return container;
	}
}
