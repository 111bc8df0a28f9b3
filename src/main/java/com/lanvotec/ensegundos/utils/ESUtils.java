/*
 * Stateless helpers: a connectivity check, a long toast and an MD5 hex digest. With no fields, any
 * instance gives the same results.
 */
package com.lanvotec.ensegundos.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the screens and, as their base class, by both DAOs.
 */
public class ESUtils {

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which counts as offline.
		return netInfo != null && netInfo.isConnected();
	}

	public void showMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Lower-case hex md5 of the UTF-8 bytes, 32 characters long.
	 */
	public String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the 16 digest bytes as a non-negative number. %032x puts back the
			// leading zeros the number drops, so a digest starting with byte 0x0a gives "0a…"
			// rather than "a…".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this is rethrown unchecked and callers need no
			// catch.
			throw new IllegalStateException(e);
		}
	}
}
