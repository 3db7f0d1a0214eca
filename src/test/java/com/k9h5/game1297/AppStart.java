package com.k9h5.game1297;

import com.obrario.gamesdk.plugin.ProxyAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The start: `mvn -q test -Dtest=AppStart` launches the app from its manifest's launcher entry
 * and runs it, with the SDK server stand-in on this machine, until a player's input is next.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            Host.reset();
            Host.grantManifestPermissions();
            Host host = new Host(true);
            host.launch();
            host.runUntil(() -> host.top() instanceof ProxyAct, 30000);
            host.run(1000);
            System.out.println("[app] 等待玩家操作");
        } finally {
            server.stop();
        }
    }
}
