/*
 * Callback interface with a single no-argument method, next().
 */
package com.k9.common;

public interface ContinueInitCallback {
    void next();
}
