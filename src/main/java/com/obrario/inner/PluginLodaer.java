/*
 * Loads a separate plugin APK at run time and hands out objects created from its classes and
 * resources. preparePluginEnv or reLoadPluginEnv must run first to build the class loader, asset
 * manager and resources that the process-wide singleton holds. The load methods and getFgmt then
 * resolve plugin classes through that loader by reflection. They log any failure and return null,
 * including when no environment has been prepared, because the resulting NullPointerException is
 * caught.
 */
package com.obrario.inner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.obrario.gamesdk.KW9665Sdk;
import com.obrario.gamesdk.plugin.ISdk;
import com.obrario.gamesdk.plugin.KWSdkFragment;
import com.obrario.gamesdk.plugin.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 描述：用来加载插件、提供插件的运行相关信息
 */
public class PluginLodaer {
    private static final String TAG = PluginLodaer.class.getSimpleName();
    /**
     * Volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-constructed instance.
     */
    private volatile static PluginLodaer mInstance = null;
    /**
     * These three fields form the plugin environment and are read by every load method and
     * accessor; they stay null until an environment is prepared.
     */
    private DexClassLoader mClassLoader;
    private AssetManager mAssetManager;
    private Resources mResources;

    private PluginLodaer() {
    }

    public static PluginLodaer getInstance() {
        if (mInstance == null) {
            synchronized (PluginLodaer.class) {
                if (mInstance == null) {
                    mInstance = new PluginLodaer();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取SDK实现类（反射获取）
     */
    public ISdk loadSdkImpl() {
        ISdk mInterface = null;
        try {
            //加载KWSdk的class文件
            Class<?> clzz = mClassLoader.loadClass(ReflactConstantValues.REAL_SDK);
            //获取单例的方法，然后来获取单例的实例
            Method m = clzz.getDeclaredMethod("getInstance");
            // The flag is set before invoking, and the catch resets it to false, so after this
            // method it is true only when the lookup, call and cast all succeeded.
            KW9665Sdk.isImpl = true;
            // Passing null as the receiver requires getInstance to be static; a result that is not
            // an ISdk raises ClassCastException and ends up in the catch.
            mInterface = (ISdk) m.invoke(null);
        } catch (Exception e) {
            KW9665Sdk.isImpl = false;
            Log.e(TAG, "获取实例异常：" + e);
        }
        return mInterface;
    }

    /**
     * 获取某些类的单例（反射获取）
     */
    public Object loadSingleInstanceImpl(String referencePath) {
        Object mInterface = null;
        try {
            //加载class文件
            Class<?> clzz = mClassLoader.loadClass(referencePath);
            //不要实例化，直接调用它的单例的方法
            //获取单例的方法
            Method m = clzz.getDeclaredMethod("getInstance");
            // The plugin class must expose a static no-argument getInstance, otherwise the lookup
            // or the invoke throws and null is returned.
            mInterface = m.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "获取单列实例异常：" + e);
            e.printStackTrace();
        }
        return mInterface;
    }

    /**
     * 获取某些类的实例-非单例（反射获取）
     */
    public Object loadImpl(String referencePath) {
        // Each call creates a new object through the public no-argument constructor; a class
        // without one makes newInstance throw and the method returns null.
        Object mInterface = null;
        try {
            //加载class文件
            Class<?> clzz = mClassLoader.loadClass(referencePath);
            //实例化
            mInterface = clzz.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "获取实例异常：" + e);
            e.printStackTrace();
        }
        return mInterface;
    }

    /**
     * 初始化sdk运行需要的环境(libpath dexpath resources assetmanager)
     */
    public void preparePluginEnv(Activity act, String apkPath) {
        // The loader's parent is the host's class loader, and parent-first delegation means shared
        // types such as ISdk resolve to the host's copies, which is what lets the casts in the
        // load methods succeed.
        try {
            //apk中的jni目录
            String libsoPath = act.getDir("kw9665_libso", Context.MODE_PRIVATE).getAbsolutePath();
            //dex优化输出目录
            String dexPath = act.getDir("kw9665_dex", Context.MODE_PRIVATE).getAbsolutePath();
            //DexClassLoader的意义是为了获取apk中的class信息
            mClassLoader = new DexClassLoader(apkPath, dexPath, libsoPath, act.getClassLoader());
            //反射newInstance无参的构造函数
            AssetManager assetManager = AssetManager.class.newInstance();
            //getMethod是反射获取方法中the "addAssetPath"方法
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            // If this step or a later one throws, the class loader has already been replaced while
            // the asset manager and resources keep their earlier values.
            addAssetPath.invoke(assetManager, apkPath);
            mAssetManager = assetManager;
            // The host's display metrics and configuration are reused, so plugin resources resolve
            // for the same screen density and locale as the host.
            Resources r = act.getResources();
            //根据apk的AssetManager创建新的Resources对象
            mResources = new Resources(mAssetManager, r.getDisplayMetrics(), r.getConfiguration());
        } catch (Exception e) {
            Log.e(TAG, "首次获取异常:" + e);
        }
    }

    /**
     * 重新初始化运行sdk需要的环境
     */
    public void reLoadPluginEnv(Activity act) {
        // Delegates with the application so the directories resolve through the application
        // context.
        reLoadPluginEnv(act.getApplication());
    }

    /**
     * 重新初始化运行sdk需要的环境
     */
    public void reLoadPluginEnv(Application act) {
        try {
            // The environment is rebuilt only when any field is missing; once all three are set,
            // calls do nothing, even if the APK file changed.
            if (mClassLoader == null || mAssetManager == null || mResources == null) {
                // This runs before the file check, so it happens even when no plugin APK is
                // present.
                Utils.initXutils(act);
                // The plugin APK is expected at a fixed file name inside the app-private
                // kw9665_oriapk directory.
                File realFileApk = new File(act.getDir("kw9665_oriapk", Context.MODE_PRIVATE).getAbsolutePath(), "kw9665plugin.apk");
                // When the file is absent, the fields keep their current values, so later load
                // calls still return null.
                if (realFileApk.exists()) {
                    //插件apk路径
                    String apkPath = realFileApk.getAbsolutePath();
                    //apk中的jni目录
                    String libsoPath = act.getDir("kw9665_libso", Context.MODE_PRIVATE).getAbsolutePath();
                    //dex优化输出目录
                    String dexPath = act.getDir("kw9665_dex", Context.MODE_PRIVATE).getAbsolutePath();
                    //DexClassLoader的意义是为了获取apk中的class信息
                    mClassLoader = new DexClassLoader(apkPath, dexPath, libsoPath, act.getClassLoader());
                    //反射newInstance无参的构造函数
                    AssetManager assetManager = AssetManager.class.newInstance();
                    //getMethod是反射获取方法中the "addAssetPath"方法
                    Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                    addAssetPath.invoke(assetManager, apkPath);
                    mAssetManager = assetManager;
                    Resources r = act.getResources();
                    //根据apk的AssetManager创建新的Resources对象
                    mResources = new Resources(mAssetManager, r.getDisplayMetrics(), r.getConfiguration());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "重新获取异常:" + e);
        }
    }

    /**
     * These accessors return null until an environment has been prepared successfully.
     */
    public DexClassLoader getmClassLoader() {
        return mClassLoader;
    }

    public AssetManager getmAssetManager() {
        return mAssetManager;
    }

    public Resources getmResources() {
        return mResources;
    }

    /**
     * 根据type获取对应的fgmt库
     */
    public KWSdkFragment getFgmt(int fgmtType) {
        KWSdkFragment mInterface = null;
        try {
            // The fragment factory is used through a static method, so no factory object is
            // created.
            Class<?> clzz = mClassLoader.loadClass(ReflactConstantValues.FGMT_FACTROY);
            //获取静态方法
            Method m = clzz.getDeclaredMethod("getFgmt", int.class);
            // fgmtType is passed through unchanged; a null or non-KWSdkFragment result leaves the
            // method returning null or failing the cast inside the try.
            mInterface = (KWSdkFragment) m.invoke(null, fgmtType);
        } catch (Exception e) {
            Log.e(TAG, "静态获取KWSdkFragment异常：" + e);
            e.printStackTrace();
        }
        return mInterface;
    }
}
