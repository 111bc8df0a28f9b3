/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.internal.slots;

/** A record's place in the database file: its offset and its length in bytes. */
public class Slot {
	private final int address;
	private final int length;

	public Slot(int address, int length) {
		this.address = address;
		this.length = length;
	}

	public int address() {
		return address;
	}

	public int length() {
		return length;
	}
}
