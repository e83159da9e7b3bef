/*
 * Starts a TradingServer in this process, launches IntroActivity through AppStart, moves on to
 * LoginActivity and prints the ports, the servers the app loaded and the texts each screen shows.
 * Nothing is asserted, so a run fails only when a step throws, such as on an empty server list;
 * the finally block stops the server either way.
 */
package com.brilaria.ui;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.brilaria.daolmini.R;

import app.protocol.ServerConfig;
import stub.TradingServer;

/**
 * The start (README): the stand-in trading server (stubs/) runs in this process, the app finds
 * its server list there and IntroActivity, launched as the launcher does, opens the login screen.
 * Run alone: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Set before anything launches so the app's android.util.Log output during start-up
        // reaches the console next to these printed lines.
        ShadowLog.stream = System.out;
        TradingServer server = AppStart.standIn(new TradingServer());
        try {
            System.out.println("stand-in: server list " + server.pageAddress() + ", command port " + server.commandPort
                    + " (trade session " + server.dataPort() + ", update " + server.streamPort() + ", push "
                    + server.notifyPort() + "), api " + server.api);
            IntroActivity intro = AppStart.launch();
            System.out.println("IntroActivity: " + ((TextView) intro.findViewById(R.id.tv_company_name)).getText()
                    + " / " + intro.messageView.getText());
            LoginActivity login = AppStart.login(intro);
            // The list is read without an element type, hence the cast; get(0) throws when the app
            // found no servers, which ends the run here.
            ServerConfig first = (ServerConfig) ServerConfig.instances.get(0);
            System.out.println("servers found: " + ServerConfig.instances.size() + ", first " + first.host
                    + " notify " + first.notifyPort + " stream " + first.streamPort + " data " + first.dataPort);
            System.out.println("LoginActivity shows: " + login.companyNameView.getText() + " / "
                    + login.bannerView.getText() + " / login button "
                    + ((TextView) login.findViewById(R.id.tv_login)).getText() + " / register "
                    + ((TextView) login.findViewById(R.id.tv_register)).getText());
            System.out.println("Intro finished: " + intro.isFinishing() + "; login screen showing: "
                    + login.getWindow().getDecorView().isShown());
        } finally {
            // In finally so that a failure in launch or login still stops the server this test
            // started.
            AppStart.stop(server);
        }
    }
}
