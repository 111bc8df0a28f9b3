/*
 * Holds a public, mutable Android Context that starts out null.
 */
package com.lanvotec.ensegundos.db4o.helpers;

import android.content.Context;

public class AppService {

	public Context CurrentContext = null;
}
