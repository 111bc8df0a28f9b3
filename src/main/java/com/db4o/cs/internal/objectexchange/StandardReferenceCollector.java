/*
 * Collects the object ids that a stored object refers to directly, for client/server object
 * exchange. It builds a CollectIdContext for the id in the wrapped transaction. It walks the
 * class's fields only when the type handler cascades. Otherwise, or when no class metadata is
 * found, it returns an empty iterator.
 */
package com.db4o.cs.internal.objectexchange;

import com.db4o.foundation.Iterator4;
import com.db4o.foundation.Iterators;
import com.db4o.foundation.TreeKeyIterator;
import com.db4o.internal.ClassMetadata;
import com.db4o.internal.Handlers4;
import com.db4o.internal.Transaction;
import com.db4o.internal.marshall.CollectIdContext;

public class StandardReferenceCollector implements ReferenceCollector {
	
	private Transaction _transaction;

	public StandardReferenceCollector(Transaction transaction) {
		_transaction = transaction;
	}

	@Override
	public Iterator4<Integer> referencesFrom(int id) {
        CollectIdContext context = CollectIdContext.forID(_transaction, id);

        Iterator4<Integer> returnValue;
        final ClassMetadata classMetadata = context.classMetadata();
        if (classMetadata == null) {
            returnValue = Iterators.EMPTY_ITERATOR;
        } else {
            if (classMetadata.isPrimitive()) {
            	throw new IllegalStateException(classMetadata.toString()); // should never happen
            } 
            // The collected ids go into the context's tree, and TreeKeyIterator then yields that
            // tree's keys.
            if (Handlers4.isCascading(classMetadata.typeHandler())) {
                classMetadata.collectIDs(context);
            	returnValue = new TreeKeyIterator(context.ids());
            } else {
            	returnValue = Iterators.EMPTY_ITERATOR;
            }
        }        
        return returnValue;
	}

}
