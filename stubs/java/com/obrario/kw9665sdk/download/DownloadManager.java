// Stand-in for the KW9665 SDK plugin's download manager (com.obrario.kw9665sdk.download.DownloadManager):
// keeps the downloads GameUpdater started and cancels them all on stopAllDownload.
package com.obrario.kw9665sdk.download;

import android.util.Log;

import com.obrario.gamesdk.interf.IDownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class DownloadManager implements IDownloadManager {
	private static DownloadManager instance;
	private final List<Callback.Cancelable> downloads = new ArrayList<Callback.Cancelable>();

	private DownloadManager() {
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized void add(Callback.Cancelable cancelable) {
		if (cancelable != null) {
			downloads.add(cancelable);
		}
	}

	@Override
	public synchronized void stopAllDownload() {
		Log.i("DownloadManager", "stopAllDownload: " + downloads.size());
		for (Callback.Cancelable c : downloads) {
			c.cancel();
		}
		downloads.clear();
	}
}
