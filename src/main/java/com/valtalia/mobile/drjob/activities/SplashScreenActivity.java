package com.valtalia.mobile.drjob.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.api.RssService;
import com.valtalia.mobile.drjob.model.Cheat;
import com.bugsense.trace.BugSenseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every Cheat archive from assets into external storage, then syncs the RSS feeds, and
 * only after that opens MainActivity.
 */
public class SplashScreenActivity extends SherlockActivity {

	// id of the message that ends the splash screen
	private static final int STOPSPLASH = 0;
	// BugSense Api Key
	private static final String APIKEY = "YOUR_BUGSENSE_API_KEY";
	// the time of the delay in milliseconds
	private static final long SPLASHTIME = 2000;
	// debugging
	private static final String TAG = "SplashScreenActivity";
	// root folder for the extracted cheats
	private static final String ROOT_FOLDER = Environment.getExternalStorageDirectory()
			+ File.separator + "astuces";

	/*
	 * just return the current Cheat-zip list.
	 */
	public static List<Cheat> getAll() {
		// Ordered by ZIDX, the same order TrickActivity uses, so list positions match between the
		// two screens.
		return new Select().from(Cheat.class).orderBy("ZIDX").execute();
	}

	// this thread extracts the cheat archives off the UI thread

	private Thread thread = new Thread() {
		@Override
		public void run() {
			File rootFolder = new File(ROOT_FOLDER);
			if (!rootFolder.exists()) {
				rootFolder.mkdirs();
			}
			List<Cheat> cheats = getAll();
			for (Cheat cheat : cheats) {
				// Reduces a path to its bare name, e.g. "a/b/intro.zip" gives "intro". The cut is
				// at the first dot, so "intro.v2.zip" also gives "intro". A name with no dot
				// throws.
				String currentFile = cheat.getArchive();
				Log.i(TAG, "Current file: " + currentFile);
				// just get the filename by cutting the path
				currentFile = currentFile.substring(currentFile.lastIndexOf("/") + 1,
						currentFile.length());
				// get the name without the extension
				currentFile = currentFile.substring(0, currentFile.indexOf("."));
				// create the corresponding folder if it does not exist
				File folderName = new File(ROOT_FOLDER + File.separator + currentFile);
				if (!folderName.exists()) {
					folderName.mkdirs();
				}
				// An IOException abandons only the rest of this archive. The loop still goes on
				// with the next cheat.
				try {
					// open the stream for the current zip
					ZipInputStream zis = new ZipInputStream(getAssets().open(currentFile + ".zip"));
					// for each entry inside zip, copy it into the local
					// folder
					ZipEntry ze = zis.getNextEntry();
					// as long as we have a new entry
					while (ze != null) {
						// Entries are written under astuces/<archive name>/, a file's folders
						// made first, since its directory entry may be missing.
						String fileName = ROOT_FOLDER + File.separator + currentFile
								+ File.separator + ze.getName();
						File newFile = new File(fileName);
						// detect whether the entry is a directory
						if (!ze.isDirectory()) {
							newFile.getParentFile().mkdirs();
							FileOutputStream fos = new FileOutputStream(fileName);
							BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
							int count;
							byte[] data = new byte[2048];
							// copy the entry content to the file
							while ((count = zis.read(data, 0, 2048)) != -1) {
								bos.write(data, 0, count);
							}
							bos.flush();
							bos.close();
						} else {
							newFile.mkdirs();
						}
						// this will move to the next zip entry in the
						// archive
						zis.closeEntry();
						ze = zis.getNextEntry();
					}
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The AsyncTask is started from the UI thread, so its onPostExecute runs there as
			// well.
			SplashScreenActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Sync all RSS feeds
					new SyncRssFeedsTask().execute();
				}
			});
		}
	};

	/** Handler that starts the main activity when the splash ends. */
	private final transient Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// this is the id of the message
			case STOPSPLASH:
				// start the app
				Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
				SplashScreenActivity.this.startActivity(intent);
				// back from the main screen leaves the app rather than coming back here
				SplashScreenActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class SyncRssFeedsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			RssService rssService = new RssService();
			rssService.syncAllRendezVous();
			return null;
		}

		/**
		 * The delay starts when the sync ends, so the splash lasts the extraction time plus the
		 * sync time plus SPLASHTIME (2000 ms).
		 */
		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);
			// create a new msg
			Message msg = new Message();
			// set the id
			msg.what = STOPSPLASH;
			// call the handler
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		}
	}

	private void prepareResources() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(SplashScreenActivity.this, APIKEY);
		setContentView(R.layout.activity_splash_screen);
		// start the thread
		thread.start();
	}

}
