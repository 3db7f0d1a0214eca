/*
 * Declares one operation for a download manager: stopping all downloads it runs.
 */
package com.obrario.gamesdk.interf;

public interface IDownloadManager {
	public void stopAllDownload();

}
