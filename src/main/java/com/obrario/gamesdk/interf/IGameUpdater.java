/*
 * Declares a download from a URL to a file path that reports through a GameDownloadCallback and
 * returns an xUtils cancel handle, plus a download started from a URL alone.
 */
package com.obrario.gamesdk.interf;

import org.xutils.common.Callback;

public interface IGameUpdater {
	public Callback.Cancelable downloading(String url,String filePath,GameDownloadCallback callBack);
	public void backGroundDownFly(String downUrl);

}
