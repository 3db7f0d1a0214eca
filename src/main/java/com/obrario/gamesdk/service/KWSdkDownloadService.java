/*
 * Keeps a background service running alongside two plugin implementations, a game updater and a
 * download manager, held in static fields. Each static getter first starts the service if it is
 * not among the running services. It then loads its implementation through PluginLodaer on first
 * use and caches it. The service binds nothing, and when destroyed it stops all downloads of the
 * cached download manager. Every lookup uses x.app() as the context, so the xUtils application
 * must be initialised before any getter is called.
 */
package com.obrario.gamesdk.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obrario.gamesdk.interf.IDownloadManager;
import com.obrario.gamesdk.interf.IGameUpdater;
import com.obrario.inner.PluginLodaer;
import com.obrario.inner.ReflactConstantValues;

import java.util.List;

import org.xutils.x;

/**
 * 更新 和下载服务
 *
 */
public class KWSdkDownloadService extends Service {

    /**
     * Both fields are loaded lazily and shared across calls. A null field means it has not been
     * loaded yet.
     */
    private static IDownloadManager downloadmanager;
    private static IGameUpdater gameUpdater;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static IGameUpdater getGameUpdater() {
        startService();
        if (gameUpdater == null) {
            // The updater comes from loadImpl, while the download manager below uses
            // loadSingleInstanceImpl. Either result is cached, so later calls skip the loader.
            gameUpdater = (IGameUpdater) PluginLodaer.getInstance().loadImpl(ReflactConstantValues.GAME_UPDATER);
        }
        return gameUpdater;
    }


    public static IDownloadManager getDownloadManager() {
        startService();
        if (downloadmanager == null) {
            downloadmanager = (IDownloadManager) PluginLodaer.getInstance().loadSingleInstanceImpl(ReflactConstantValues.DOWN_MANAGER);
        }
        return downloadmanager;
    }


    private static void startService() {
        // 启动服务
        if (!isServiceRunning()) {
            Intent intent = new Intent(x.app(), KWSdkDownloadService.class);
            try {
                // Start failures are ignored, so the getters still load and return their
                // implementation even when the service could not be started.
                x.app().startService(intent);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        if (downloadmanager != null) {
            // Only a download manager that was already obtained through getDownloadManager is
            // stopped.
            downloadmanager.stopAllDownload();
        }
        super.onDestroy();
    }

    /**
     * 服务是否运行
     */
    public static boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) x.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match below is by fully qualified
        // class name, so a null or empty list means not running.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfoList == null || runningServiceInfoList.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
            if (runningServiceInfo.service.getClassName().equals(KWSdkDownloadService.class.getName())) {
                return true;
            }
        }
        return false;
    }

}
