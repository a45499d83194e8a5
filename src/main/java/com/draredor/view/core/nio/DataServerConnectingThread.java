/*
 * Keeps the connection to one data server. A dedicated thread connects, asks the server to create
 * a session, and publishes the result in the volatile sessionOrNull field that
 * DataServerConnectionManager reads. The protocol stack wraps a command protocol in the common
 * protocol and then in a traffic-monitoring layer. On each new connection it sends the
 * session-create request and refuses every request the server sends. After a connection ends or
 * fails, the thread pauses and reconnects until requestStop is called. The scheduler, timer,
 * elapsed-time and network executors are static and shared by all instances.
 */
package com.draredor.view.core.nio;

import com.draredor.data.TrafficMonitoringByteStreamProtocol;
import com.draredor.view.LogUtil;
import com.draredor.view.core.DataServerSession;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.nio.ByteStreamClient;
import jennifer.nio.ByteStreamProtocol;
import jennifer.nio.CommandFailureReceiveHandler;
import jennifer.nio.CommandFailureSendTarget;
import jennifer.nio.CommandProtocol;
import jennifer.nio.CommandRequestReceiveHandler;
import jennifer.nio.CommandRequestSendTarget;
import jennifer.nio.CommandResponseReceiveHandler;
import jennifer.nio.CommandResponseSendTarget;
import jennifer.nio.ConnectFailException;
import jennifer.nio.ConnectionHandle;
import jennifer.nio.FairDistributeSendQueueManagerFactory;
import jennifer.nio.FairPriority;
import jennifer.nio.RequestFailHandler;
import jennifer.nio.Stopper;
import jennifer.nio.ThreadUtil;
import jennifer.nio.TimeoutProvider;
import jennifer.nio.j5.Jennifer5CommonProtocol;
import jennifer.util.ElapsedTimeCalculator;
import jennifer.util.ManagedScheduler;
import jennifer.util.StrictMap;
import jennifer.version.VersionFromRunningJar;

public class DataServerConnectingThread extends Thread {
    /**
     * Static and single-threaded, so scheduled jobs for every data server connection share one
     * thread and run one at a time.
     */
    private static final ManagedScheduler SCHEDULER = new ManagedScheduler(Executors.newSingleThreadScheduledExecutor());
    private static final ExecutorService FAST_TIMER_JOB_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final ElapsedTimeCalculator ELAPSED_TIME_CALCULATOR = new ElapsedTimeCalculator(SCHEDULER, FAST_TIMER_JOB_EXECUTOR);
    /**
     * A cached pool creates network threads as needed and reuses idle ones, each named
     * NETWORK_IO_EXECUTOR and run at maximum priority.
     */
    private static final ExecutorService NETWORK_IO_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NETWORK_IO_EXECUTOR");
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    });

    public final short domainId;
    public final String connectionAddress;
    public final int connectionPort;
    /**
     * Set by the session-create reply handler and cleared by this thread once the connection ends;
     * it is volatile, so the manager's lookups see each change.
     */
    public volatile DataServerSession sessionOrNull = null;
    private Stopper stopper = new Stopper();

    public DataServerConnectingThread(short domainId, String connectionAddress, int connectionPort) {
        super("DataServerConnectingThread - " + domainId);
        this.domainId = domainId;
        this.connectionAddress = connectionAddress;
        this.connectionPort = connectionPort;
    }

    @Override
    public void run() {
        // Built once per run and reused for every reconnect attempt in the loop below.
        ByteStreamProtocol finalProtocol = TrafficMonitoringByteStreamProtocol.wrap(
                Jennifer5CommonProtocol.wrap(
                        new CommandProtocol<FairPriority>() {
                            @Override
                            public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(
                                    final ConnectionHandle handle,
                                    final CommandRequestSendTarget<FairPriority> requestSendTarget) {
                                CommandRequest request = createSessionCreateRequest();
                                // The session-create reply has a limit of 4 * 1000. A timeout or a
                                // command failure reported by the server closes the connection
                                // through the stubborn handlers.
                                requestSendTarget.enque(FairPriority.ONE, request, 4 * 1000, new CommandResponseReceiveHandler() {
                                    @Override
                                    public void handle(CommandResponse response) {
                                        final TMAP res = (TMAP) TypeUtil.next(response.nullableBody, 0);
                                        final String result = StrictMap.getString(res, "result");

                                        // Only the literal result SUCCESS opens a session; any
                                        // other value closes the connection and passes the
                                        // server's reason as the close reason.
                                        if (result.equals("SUCCESS")) {
                                            LogUtil.info(String.format("Data server session is created. domainId=%d, connection=%s",
                                                    domainId, handle.getConnectionInfo().toString()));

                                            // Publishing the session makes the domain usable: from
                                            // here on, getRequestTargetOrNull returns this
                                            // requestSendTarget.
                                            sessionOrNull = new DataServerSession(handle, requestSendTarget, StrictMap.getLong(res, "keepAliveTimeout"));
                                        } else {
                                            String reason = StrictMap.getString(res, "reason");
                                            LogUtil.info("Data server rejected session creation. reason=" + reason);
                                            handle.requestToClose(reason);
                                        }
                                    }
                                }, createStubbornRequestFailHandler(handle), createStubbornCommandFailHandler(handle));

                                return new CommandRequestReceiveHandler() {
                                    @Override
                                    public void handle(CommandRequest request, int requestorsTimeOut, CommandResponseSendTarget responseSendTarget, CommandFailureSendTarget failureSendTarget) {
                                        // requests from the data server are not served
                                        failureSendTarget.enqueNotAvailableKey();
                                    }
                                };
                            }
                        },
                        FairDistributeSendQueueManagerFactory.INSTANCE, new TimeoutProvider() {
                            @Override
                            public long getTimeout() {
                                // Read once into a local; the timeout is 10000 until a session
                                // exists and is then the server-supplied keepAliveTimeout.
                                DataServerSession session = sessionOrNull;
                                return session == null ? 10000L : session.keepAliveTimeout;
                            }
                        },
                        SCHEDULER, FAST_TIMER_JOB_EXECUTOR, FairPriority.ONE, ELAPSED_TIME_CALCULATOR
                )
        );

        // Reconnects until requestStop is called, and each pass handles one connection attempt.
        for (; !stopper.isRequested(); ) {
            try {
                ByteStreamClient.run(NETWORK_IO_EXECUTOR, new InetSocketAddress(connectionAddress, connectionPort),
                        10000, finalProtocol, stopper);

                // When a connection that had a session ends, the session is logged with its close
                // reason and cleared, so callers stop getting its dead request target.
                if (sessionOrNull != null) {
                    LogUtil.info(String.format("Data server session is expired: domainId=%d, connection=%s:%d, reason=%s",
                            domainId, connectionAddress, connectionPort, sessionOrNull.handle.getCloseReasonOrNull()));
                    sessionOrNull = null;
                }
            } catch (ConnectFailException e) {
                LogUtil.info(String.format("Cannot connect to data server: domainId=%d, connection=%s:%d, reason=%s",
                        domainId, connectionAddress, connectionPort, e.getMessage()));
            }

            // Forty sleeps of 100 with a stopper check between each, so the pause before
            // reconnecting ends early once requestStop is called.
            for (int i = 0; !stopper.isRequested() && i < 40; i++) {
                ThreadUtil.sleep(100L);
            }
        }
    }

    /**
     * Session-create parameters: the running version, or an empty string when it is unknown; the
     * domain id; the default time zone's raw offset in milliseconds; and the current wall-clock
     * time in milliseconds.
     */
    private CommandRequest createSessionCreateRequest() {
        TMAP param = new TMAP();
        String versionNumberOrNull = VersionFromRunningJar.getVersionNumberOrNull();
        param.put("versionOrEmpty", new STRING(versionNumberOrNull != null ? versionNumberOrNull : ""));
        param.put("domainId", new SHORT(domainId));
        param.put("timeZoneRawOffset", new INT(Calendar.getInstance().getTimeZone().getRawOffset()));
        param.put("currentTime", new LONG(System.currentTimeMillis()));
        return new CommandRequest((short) 1, (byte) 2, param.toBytes());
    }

    /**
     * Only a timeout closes the connection; handleClosed deliberately takes no action.
     */
    private static RequestFailHandler createStubbornRequestFailHandler(final ConnectionHandle handle) {
        /*
        Just close the connection when the call delivery fails.
         */
        return new RequestFailHandler() {
            @Override
            public void handleTimeOut() {
                requestToClose(handle, "time out");
            }

            @Override
            public void handleClosed() {
                //do nothing
            }
        };
    }

    /**
     * Any command failure on the session-create request closes the connection, with the kind of
     * failure as the reason.
     */
    private static CommandFailureReceiveHandler createStubbornCommandFailHandler(final ConnectionHandle handle) {
        return new CommandFailureReceiveHandler() {
            @Override
            public void handleNotAvailableKey() {
                requestToClose(handle, "not available key");
            }

            @Override
            public void handleInvalidSessionStatus() {
                requestToClose(handle, "invalid session status");
            }

            @Override
            public void handleInternalError() {
                requestToClose(handle, "data server's internal error");
            }
        };
    }

    private static void requestToClose(ConnectionHandle handle, String reason) {
        // The prefix marks every close made here as a failed session creation.
        handle.requestToClose("Cannot create data server session : " + reason);
    }

    /**
     * Only sets the stopper. The run loop checks it before each reconnect and during the pause,
     * and it is also passed to ByteStreamClient.run.
     */
    public void requestStop() {
        stopper.request();
    }
}
