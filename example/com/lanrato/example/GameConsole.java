package com.lanrato.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The game's side, one line of standard input at a time: "<SqUtil method> [argument]" as the
 * game's script calls it, or an engine or host action (showSoftInput, send [text], emoji, js <method>
 * [json], back, wait <seconds>, hideSplash, click <id name>, push <json>, tap).
 * Start: mvn -q test-compile exec:java [-Dplatform=huawei] (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {

    @Test
    public void play() throws Exception {
        GameHost host = new GameHost().start(System.getProperty("platform"));
        System.out.println("started; game-server stand-in at " + host.server.getUrl());
        print(host.takeEvents());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                print(host.run(line));
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
        }
        host.stop();
    }

    /**
     * The stand-in engine prints the game's messages itself.
     */
    private static void print(Iterable<String> events) {
        for (String event : events) {
            if (!event.startsWith("game ")) {
                System.out.println(event);
            }
        }
    }
}
