/*
 * Thin wrappers over String.substring that cut from the left, the right or the middle.
 */
package com.lanvotec.ensegundos.utils;

public class StringManager {
	public String left(String newString, int characters){
		return newString.substring(0, characters);
	}

	public String right(String newString, int characters){
		return newString.substring(newString.length() - characters);
	}

	/**
	 * The third argument is an end index, not a length: mid("abcdef", 2, 4) gives "cd".
	 */
	public String mid(String newString, int start, int characters){
		return newString.substring(start, characters);
	}
	
	public String mid(String newString, int start){
		return newString.substring(start);
	}
}
