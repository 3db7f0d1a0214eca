package com.k9.abstractsdk.out;

/**
 * 返回后实现该接口两个方法各游戏可以做相应的逻辑处理
 */
public interface K9GameExitCallback {
	/**
	 * 点击了sdk弹窗的"确定"，给游戏释放各种游戏资源
	 */
	void onGameDestroyResource();

	/**
	 * 点击了sdk弹窗的"确定"，执行该方法，结束游戏进程
	 */
	void onGameExit();

	/**
	 * 取消弹框，不执行任何逻辑
	 */
	void cancelExit();
}
