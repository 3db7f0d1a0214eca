/*
 * Subclasses the support-library FileProvider without changes, so the SDK has its own provider
 * class.
 */
package com.obrario.gamesdk.provider;

import android.support.v4.content.FileProvider;

public class KW9665FileProvider extends FileProvider {
}
