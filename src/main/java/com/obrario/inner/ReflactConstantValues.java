/*
 * Fully qualified names of plugin classes that PluginLodaer loads by reflection, each built from
 * the plugin package name prefix.
 */
package com.obrario.inner;

/**
 * 描述：反射时的常量们
 */
public interface ReflactConstantValues {

    String PLUGIN_PACKAGE_NAME = "com.obrario.kw9665sdk";

    String REAL_SDK = PLUGIN_PACKAGE_NAME + ".out.KWSdk";
    String FGMT_FACTROY = PLUGIN_PACKAGE_NAME + ".fgmt.FgmtFactory";


    String RELASE_KEY = "YOUR_RELEASE_KEY";

    String DOWN_MANAGER=PLUGIN_PACKAGE_NAME+".download.DownloadManager";
    String GAME_UPDATER=PLUGIN_PACKAGE_NAME+".download.GameUpdater";

}
