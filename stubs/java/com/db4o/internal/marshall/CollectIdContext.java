/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.internal.marshall;

import com.db4o.internal.ClassMetadata;
import com.db4o.internal.Transaction;
import com.db4o.internal.TreeInt;

/** Gathers the ids that one stored object references. */
public class CollectIdContext {
	private final Transaction transaction;
	private final int id;
	private TreeInt ids;

	private CollectIdContext(Transaction transaction, int id) {
		this.transaction = transaction;
		this.id = id;
	}

	public static CollectIdContext forID(Transaction transaction, int id) {
		return new CollectIdContext(transaction, id);
	}

	/** Null when no object has this id. */
	public ClassMetadata classMetadata() {
		return transaction.container().classMetadataForId(id);
	}

	public int id() {
		return id;
	}

	public void addId(int referencedId) {
		ids = TreeInt.add(ids, referencedId);
	}

	public TreeInt ids() {
		return ids;
	}
}
