/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.internal;

import com.db4o.internal.slots.Slot;

public class LocalTransaction extends Transaction {

	public LocalTransaction(LocalObjectContainer container) {
		super(container);
	}

	/** Where the object's last committed record lies in the file; null before its first commit. */
	public Slot getCurrentSlotOfID(int id) {
		return container.committedSlot(id);
	}
}
