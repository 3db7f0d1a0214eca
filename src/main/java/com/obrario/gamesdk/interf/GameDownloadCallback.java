/*
 * Gives an xUtils file-download progress callback empty handlers for waiting, cancellation and
 * finishing, so subclasses need only supply the handlers left abstract.
 */
package com.obrario.gamesdk.interf;

import java.io.File;

import org.xutils.common.Callback;

public abstract class GameDownloadCallback implements Callback.ProgressCallback<File>{
	@Override
	public void onWaiting() {
	}

	@Override
	public void onCancelled(CancelledException cex) {
	}

	@Override
	public void onFinished() {
	}

}
