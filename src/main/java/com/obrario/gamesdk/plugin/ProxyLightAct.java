/*
 * Adds nothing to ProxyAct; it only gives the same host a second activity class to launch.
 */
package com.obrario.gamesdk.plugin;

public class ProxyLightAct extends ProxyAct {
}
