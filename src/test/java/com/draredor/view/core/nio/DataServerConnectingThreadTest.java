/*
 * A loopback listener is started once per class with ByteStreamServer, using a CommandProtocol
 * handler that records every request in received. Configure's private domain list is then pointed
 * at it by reflection and DataServerConnectionManager is told to connect. Setup waits for the
 * session, which the view opens with a (1,2) request that the handler answers with SUCCESS. The
 * tests share that one session and listener and call commands through DataServerCommandCaller;
 * stop() empties the domain list, updates the manager and then stops the listener.
 */
package com.draredor.view.core.nio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draredor.view.config.Configure;
import com.draredor.view.core.DataServerConnectionManager;
import com.draredor.view.domain.DataServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.nio.ByteStreamServer;
import jennifer.nio.CommandFailureSendTarget;
import jennifer.nio.CommandProtocol;
import jennifer.nio.CommandRequestReceiveHandler;
import jennifer.nio.CommandRequestSendTarget;
import jennifer.nio.CommandResponseSendTarget;
import jennifer.nio.ConnectionHandle;
import jennifer.nio.FairDistributeSendQueueManagerFactory;
import jennifer.nio.FairPriority;
import jennifer.nio.Stopper;
import jennifer.nio.TimeoutProvider;
import jennifer.nio.j5.Jennifer5CommonProtocol;
import jennifer.util.ElapsedTimeCalculator;
import jennifer.util.ManagedScheduler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The view's connection to a data server, through DataServerConnectingThread's own protocol stack,
 * against a loopback listener built on jennifer.nio: (3,1) is answered, (3,2) never, anything else is
 * "not available".
 */
public class DataServerConnectingThreadTest {
    /**
     * The same id is placed in the DataServer entry and expected back in the session-creation
     * body.
     */
    private static final short DOMAIN_ID = 1001;
    /**
     * The listener's threads add to this list while test threads read it, hence the copy-on-write
     * list.
     */
    private static final List<CommandRequest> received = new CopyOnWriteArrayList<CommandRequest>();
    private static final Stopper listenerStopper = new Stopper();
    private static Field dataServers;

    @BeforeClass
    public static void connect() throws Exception {
        // This pool runs the listener's loop as well as the connection work handed to
        // ByteStreamServer.
        final ExecutorService io = Executors.newCachedThreadPool();
        final ManagedScheduler scheduler = new ManagedScheduler(Executors.newSingleThreadScheduledExecutor());
        final ExecutorService timer = Executors.newSingleThreadExecutor();
        // Port 0 takes any free port, which is read back below for the DataServer entry; the
        // socket listens only on loopback.
        final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The listener is started on a pool thread so setup can go on to configure the connection.
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteStreamServer.run(io, serverSocket, Jennifer5CommonProtocol.wrap(new CommandProtocol<FairPriority>() {
                        @Override
                        public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle handle, CommandRequestSendTarget<FairPriority> target) {
                            return new CommandRequestReceiveHandler() {
                                @Override
                                public void handle(CommandRequest request, int timeout, CommandResponseSendTarget responses, CommandFailureSendTarget failures) {
                                    received.add(request);
                                    // (1,2) is the session-creation request; the reply is a TMAP
                                    // with result SUCCESS and a 30000 ms keep-alive time-out.
                                    if (request.level1 == 1 && request.level2 == 2) {
                                        TMAP result = new TMAP();
                                        result.put("result", new STRING("SUCCESS"));
                                        result.put("keepAliveTimeout", new LONG(30000));
                                        responses.enque(new CommandResponse(result.toBytes()));
                                    } else if (request.level1 == 3 && request.level2 == 1) {
                                        responses.enque(new CommandResponse(new byte[]{7, 8}));
                                    } else if (request.level1 != 3) {
                                        // A level1 other than 1 or 3 is refused with a
                                        // not-available failure.
                                        failures.enqueNotAvailableKey();
                                    }
                                }
                            };
                        }
                    }, FairDistributeSendQueueManagerFactory.INSTANCE, new TimeoutProvider() {
                        @Override
                        public long getTimeout() {
                            return 30000;
                        }
                    }, scheduler, timer, FairPriority.ONE, new ElapsedTimeCalculator(scheduler, timer)), listenerStopper);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // the domain list as Configure holds it after reading the domain store
        dataServers = Configure.class.getDeclaredField("dataServers");
        dataServers.setAccessible(true);
        // One domain pointing at the listener's port, set directly in Configure's static field in
        // place of a domain store.
        dataServers.set(null, new DataServer[]{new DataServer(DOMAIN_ID, "127.0.0.1", serverSocket.getLocalPort(), "test", "test", (short) 1)});
        DataServerConnectionManager.updateFromConfigure();
        // Waits up to 100 × 50 ms = 5 s but does not fail here; the first test asserts that the
        // session is alive.
        for (int i = 0; i < 100 && !DataServerConnectionManager.hasAliveSession(DOMAIN_ID); i++) {
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        // Emptying the domain list and updating the manager closes the view's connection before
        // the listener is stopped.
        dataServers.set(null, new DataServer[0]);
        DataServerConnectionManager.updateFromConfigure();
        listenerStopper.request();
    }

    private static CommandResponse call(int level1, int level2, int timeout) throws Exception {
        // Sends an empty body; level1 is narrowed to a short and level2 to a byte to fit
        // CommandRequest.
        return DataServerCommandCaller.call(DOMAIN_ID, new CommandRequest((short) level1, (byte) level2, new byte[0]), timeout);
    }

    @Test(timeout = 10000)
    public void sessionIsCreatedThenACommandIsAnswered() throws Exception {
        assertTrue(DataServerConnectionManager.hasAliveSession(DOMAIN_ID));
        // This assumes session creation was the first request the listener received.
        CommandRequest create = received.get(0);
        assertEquals(1, create.level1);
        assertEquals(2, create.level2);
        // The body's first encoded value is a TMAP whose domainId must match the configured
        // domain.
        assertEquals(DOMAIN_ID, ((TMAP) TypeUtil.next(create.body, 0)).shortValue("domainId"));

        // (3,1) is answered with {7, 8}, which must come back unchanged as the response body.
        assertArrayEquals(new byte[]{7, 8}, call(3, 1, 2000).nullableBody);
    }

    @Test(timeout = 10000)
    public void anUnansweredCommandTimesOut() throws Exception {
        long start = System.currentTimeMillis();
        try {
            // (3,2) is never answered, so the 300 ms time-out must end the call with
            // DataServerCallFailException.
            call(3, 2, 300);
            fail();
        } catch (DataServerCallFailException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Time out"));
            assertTrue(System.currentTimeMillis() - start >= 300);
        }
        // the connection outlives the time-out
        assertTrue(DataServerConnectionManager.hasAliveSession(DOMAIN_ID));
    }

    @Test(timeout = 10000)
    public void aNotAvailableCommandReachesTheCallerAsAnInvalidKey() throws Exception {
        try {
            // Level1 9 hits the not-available branch, which the caller turns into a
            // RuntimeException starting "Invalid command key".
            call(9, 9, 2000);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid command key"));
        }
    }
}
