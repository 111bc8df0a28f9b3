/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.foundation;

import com.db4o.internal.TreeInt;

import java.util.ArrayList;
import java.util.List;

/** Walks a tree's keys in ascending order; a null tree has none. */
public class TreeKeyIterator implements Iterator4<Integer> {
	private final List<Integer> keys = new ArrayList<Integer>();
	private int index = -1;

	public TreeKeyIterator(TreeInt tree) {
		if (tree != null) {
			tree.keys(keys);
		}
	}

	@Override
	public boolean moveNext() {
		return ++index < keys.size();
	}

	@Override
	public Integer current() {
		return keys.get(index);
	}
}
