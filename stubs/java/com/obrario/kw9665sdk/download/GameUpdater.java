// Stand-in for the KW9665 SDK plugin's updater (com.obrario.kw9665sdk.download.GameUpdater):
// hands downloads to xUtils and registers each with DownloadManager.
package com.obrario.kw9665sdk.download;

import android.net.Uri;
import android.util.Log;

import com.obrario.gamesdk.interf.GameDownloadCallback;
import com.obrario.gamesdk.interf.IGameUpdater;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GameUpdater implements IGameUpdater {
	private static final String TAG = "GameUpdater";

	public GameUpdater() {
	}

	@Override
	public Callback.Cancelable downloading(String url, String filePath, GameDownloadCallback callBack) {
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(filePath);
		params.setAutoResume(true);
		Callback.Cancelable cancelable = x.http().get(params, callBack);
		DownloadManager.getInstance().add(cancelable);
		return cancelable;
	}

	@Override
	public void backGroundDownFly(String downUrl) {
		String name = Uri.parse(downUrl).getLastPathSegment();
		final File file = new File(x.app().getFilesDir(), name == null ? "download.tmp" : name);
		RequestParams params = new RequestParams(downUrl);
		params.setSaveFilePath(file.getAbsolutePath());
		params.setAutoResume(true);
		Callback.Cancelable cancelable = x.http().get(params, new Callback.CommonCallback<File>() {
			@Override
			public void onSuccess(File result) {
				Log.i(TAG, "background download done: " + result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(TAG, "background download error: " + ex);
			}

			@Override
			public void onCancelled(CancelledException cex) {
				Log.i(TAG, "background download cancelled: " + file);
			}

			@Override
			public void onFinished() {
			}
		});
		DownloadManager.getInstance().add(cancelable);
	}
}
