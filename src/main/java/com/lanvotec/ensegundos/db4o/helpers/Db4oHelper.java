/*
 * Opens the embedded db4o file named in the constructor under the app's files directory, and keeps
 * one container in a static field shared by every instance. db() reuses that container while it is
 * open and otherwise reopens it through dbx(). Both methods log and return null when opening
 * throws. commit and close act on the shared container only once one exists.
 */
package com.lanvotec.ensegundos.db4o.helpers;

import android.content.Context;
import android.util.Log;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.config.EmbeddedConfiguration;

import java.io.File;

public class Db4oHelper {

	private Context context;
	private String DB4OFILENAME;
	/**
	 * Static, so close() from any instance closes the container that every other instance holds.
	 */
	private static ObjectContainer oc = null;

	public Db4oHelper(Context cntx) {
		context = cntx;
		DB4OFILENAME = "OMESDatabase.db4o";
		Log.i("ROMG getFilesDir", context.getFilesDir().toString());
	}

	public ObjectContainer dbx() {

		ObjectContainer tmpoc = null;
		try {
			String filePath = context.getFilesDir() + "/" + DB4OFILENAME;
			tmpoc = Db4oEmbedded.openFile(dbConfig(), filePath);
			Log.i("ROMG filePath", filePath);
		} catch (Exception ie) {
			Log.e("ROMG Db4oHelper.class.getName() - dbx: "
					+ Db4oHelper.class.getName(), ie.toString());
		}
		return tmpoc;
	}

	public ObjectContainer db() {
		ObjectContainer tmpoc = null;
		try {
			if ((oc == null) || oc.ext().isClosed()) {
				Log.i("ROMG oc.ext().isClosed()",
						Boolean.valueOf(oc != null && oc.ext().isClosed()).toString());
				oc = dbx();
			}
			tmpoc = oc;
		} catch (Exception ie) {
			Log.e("ROMG Db4oHelper.class.getName() - db: "
					+ Db4oHelper.class.getName(), ie.toString());
		}
		return tmpoc;
	}

	private EmbeddedConfiguration dbConfig() {
		EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();
		return configuration;
	}

	private String db4oDBFullPath(Context ctx) {
		return DB4OFILENAME;
	}

	public void close() {
		if (oc != null) {
			oc.close();
		}
	}

	public void commit() {
		if (oc != null) {
			oc.commit();
		}
	}

	public void deleteDB() {
		new File(context.getFilesDir(), DB4OFILENAME).delete();
		// accessDb4o opens the container if needed and then closes it, so the second delete runs
		// once the file has been released.
		accessDb4o();
		new File(context.getFilesDir(), DB4OFILENAME).delete();

	}

	public void accessDb4o() {
		try {
			db();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oc != null) {
				oc.close();
			}
		}
	}

}
