/*
 * Finds a free loopback port and starts DataServerStandIn on it with one TABLE loaded for command
 * (110,30). It then runs a DataServerConnectingThread for domain 1002 against that port.
 * awaitSession polls the thread's sessionOrNull field to see the session come up, go away when the
 * server stops and come back after a restart. The wait has no limit of its own; the 30 s test
 * time-out ends a hang.
 */
package com.draredor.view.core.nio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;

import jennifer.lang.INT;
import jennifer.lang.TABLE;
import jennifer.lang.TYPE;
import jennifer.lang.TypeUtil;
import jennifer.net.CommandRequest;
import jennifer.nio.BlockingRequestUtil;
import jennifer.nio.FairPriority;

import org.junit.Test;

import standin.DataServerStandIn;

/**
 * A domain's connecting thread against the data server stand-in: the session comes up, a command
 * gets what the stand-in was given, and after the stand-in restarts the thread reconnects on its own.
 */
public class DataServerReconnectTest {

    @Test(timeout = 30000)
    public void reconnectsAfterTheDataServerRestarts() throws Exception {
        // A socket on port 0 is opened and closed only to learn a port number that was free at
        // that moment.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = free.getLocalPort();
        free.close();
        DataServerStandIn standIn = new DataServerStandIn(port);
        TABLE agents = new TABLE(new String[]{"oid"});
        // One row whose oid column holds 65537, the value the command below must return.
        agents.add(new TYPE[]{new INT(65537)});
        standIn.load(110, 30, agents);
        standIn.start();
        DataServerConnectingThread thread = new DataServerConnectingThread((short) 1002, "127.0.0.1", port);
        thread.start();
        try {
            awaitSession(thread, true);
            // The command goes straight to the session's request target, and get() blocks for the
            // reply, with 2000 ms allowed.
            byte[] body = BlockingRequestUtil.send(new CommandRequest((short) 110, (byte) 30, new byte[0]), 2000,
                    thread.sessionOrNull.requestTarget, FairPriority.ONE).get().nullableBody;
            // The reply body decodes to a TABLE, and cell (0, 0) holds the loaded oid.
            assertEquals(65537, ((TABLE) TypeUtil.next(body, 0)).get(0, 0).getNumberValue(), 0);

            standIn.stop();
            // Waiting for the session to disappear before restarting shows that the thread noticed
            // the loss, so the next wait proves it reconnected.
            awaitSession(thread, false);
            standIn.start();
            awaitSession(thread, true);
        } finally {
            // Stops the thread and the server even when an assertion fails, so neither outlives
            // the test.
            thread.requestStop();
            standIn.stop();
        }
    }

    /**
     * Polls every 50 ms until the session's presence matches up; the asserts after the loop only
     * restate that condition.
     */
    private static void awaitSession(DataServerConnectingThread thread, boolean up) throws InterruptedException {
        while ((thread.sessionOrNull != null) != up) {
            Thread.sleep(50);
        }
        if (up) {
            assertNotNull(thread.sessionOrNull);
        } else {
            assertNull(thread.sessionOrNull);
        }
    }
}
