package com.k9.loadingview;

/**
 * 加载框样式
 */
public enum LoadingStyle {
    BAR_DETERMINATE//带进度的横向进度条
}
