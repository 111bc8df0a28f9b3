/*
 * Declares a program entry point whose main method does nothing.
 */
package com.lanvotec.ensegundos.db4o;

public class Db4oDemo {

	public static void main(String[] args) {
	}

}
