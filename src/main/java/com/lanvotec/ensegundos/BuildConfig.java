package com.lanvotec.ensegundos;

public final class BuildConfig {

	public static final boolean DEBUG = false;

}
