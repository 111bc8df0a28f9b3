/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.ext;

public class Db4oIOException extends RuntimeException {

	public Db4oIOException(String message) {
		super(message);
	}

	public Db4oIOException(Throwable cause) {
		super(cause);
	}
}
