/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.internal;

import java.util.List;

/** A binary search tree of ints, each kept once. */
public class TreeInt {
	private final int key;
	private TreeInt left;
	private TreeInt right;

	private TreeInt(int key) {
		this.key = key;
	}

	/** Returns the root of the tree with key added. */
	public static TreeInt add(TreeInt tree, int key) {
		if (tree == null) {
			return new TreeInt(key);
		}
		if (key < tree.key) {
			tree.left = add(tree.left, key);
		} else if (key > tree.key) {
			tree.right = add(tree.right, key);
		}
		return tree;
	}

	/** Appends the keys in ascending order. */
	public void keys(List<Integer> out) {
		if (left != null) {
			left.keys(out);
		}
		out.add(key);
		if (right != null) {
			right.keys(out);
		}
	}
}
