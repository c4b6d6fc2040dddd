package com.lanrato.sdkjc;

import com.lanrato.example.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game's calls through SqUtil, with the app started as Android starts it and the
 * game-server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost().start(null);
        host.takeEvents();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void guestLoginThenStatusThenLogout() throws Exception {
        List<String> login = host.run("sqSDKGuestLogin");
        assertTrue(login.toString(), login.get(0).startsWith("game AndroidBright.sqEvent loginSuccess_{"));
        assertTrue(login.get(0).contains("\"userId\":\"1000\""));
        assertEquals("[game AndroidBright.sqEvent loginStatus_{\"status\":\"true\"}]", host.run("judgeHasLogin").toString());
        assertEquals("[game AndroidBright.sqEvent loginOut_]", host.run("logout").toString());
        assertEquals("[game AndroidBright.sqEvent loginStatus_{\"status\":\"false\"}]", host.run("judgeHasLogin").toString());
    }
}
