/*
 * Looks up an object id's current storage slot by passing the call to the wrapped local
 * transaction, without caching or checks.
 */
package com.db4o.cs.internal.objectexchange;

import com.db4o.internal.LocalTransaction;
import com.db4o.internal.slots.Slot;

public class StandardSlotAccessor implements SlotAccessor {
	
	private LocalTransaction _transaction;

	public StandardSlotAccessor(LocalTransaction transaction) {
		_transaction = transaction;
	}

	@Override
	public Slot currentSlotOfID(int id) {
		return _transaction.getCurrentSlotOfID(id);
	}

}
