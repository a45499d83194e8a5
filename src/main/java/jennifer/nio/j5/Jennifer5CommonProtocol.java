/*
 * Runs the framed command protocol over one socket's streams, the same at both ends. serve builds
 * a Connection per socket: the calling thread reads and dispatches frames, an io executor thread
 * drains the send queue to the output stream, and one shared timer sweeps every connection for
 * keep-alive and request time-outs. A sent request waits in a pending map by id until a response,
 * failure, time-out or close removes it, and whichever removes it reports the outcome.
 */
package jennifer.nio.j5;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.nio.ByteStreamProtocol;
import jennifer.nio.CommandFailureReceiveHandler;
import jennifer.nio.CommandFailureSendTarget;
import jennifer.nio.CommandProtocol;
import jennifer.nio.CommandRequestReceiveHandler;
import jennifer.nio.CommandRequestSendTarget;
import jennifer.nio.CommandResponseReceiveHandler;
import jennifer.nio.CommandResponseSendTarget;
import jennifer.nio.ConnectionHandle;
import jennifer.nio.FairDistributeSendQueueManagerFactory;
import jennifer.nio.RequestFailHandler;
import jennifer.nio.TimeoutProvider;
import jennifer.util.ElapsedTimeCalculator;
import jennifer.util.ManagedScheduler;

import org.slf4j.LoggerFactory;

/**
 * The command protocol over a byte stream, the same at both ends. Each frame is
 * <pre>int bodyLength (-1: null body), byte kind, int requestId, short level1, byte level2, int timeout, body</pre>
 * A request carries its command code in level1/level2 and the requestor's time-out; a response or a
 * failure carries the request's id, a failure its reason in level2. Either end sends a keep-alive
 * frame when it has sent nothing for a quarter of the keep-alive time-out, and closes the connection
 * when nothing arrived for the whole of it.
 */
public class Jennifer5CommonProtocol {
    /**
     * Frame kinds, the byte right after the length.
     */
    static final byte REQUEST = 1;
    static final byte RESPONSE = 2;
    static final byte FAILURE = 3;
    static final byte KEEP_ALIVE = 4;

    /**
     * Failure reasons, carried in level2 of a FAILURE frame.
     */
    static final byte NOT_AVAILABLE_KEY = 1;
    static final byte INVALID_SESSION_STATUS = 2;
    static final byte INTERNAL_ERROR = 3;

    /**
     * Milliseconds between sweeps, so a time-out is noticed up to about this much late.
     */
    private static final long SWEEP_INTERVAL = 50L;

    public static <P> ByteStreamProtocol wrap(final CommandProtocol<P> protocol, final FairDistributeSendQueueManagerFactory queueFactory,
                                              final TimeoutProvider timeoutProvider, ManagedScheduler scheduler,
                                              ExecutorService fastTimerExecutor, final P defaultPriority,
                                              final ElapsedTimeCalculator clock) {
        // A concurrent set, so the timer can iterate it while serve adds and removes connections.
        final Set<Connection<P>> connections = ConcurrentHashMap.<Connection<P>>newKeySet();
        // one timer for every connection of this protocol: request time-outs and keep-alive
        scheduler.scheduleRepeatedlyWithTimeBreak(SWEEP_INTERVAL, SWEEP_INTERVAL, fastTimerExecutor, new Runnable() {
            @Override
            public void run() {
                for (Connection<P> connection : connections) {
                    connection.sweep();
                }
            }
        });
        return new ByteStreamProtocol() {
            @Override
            public void serve(ConnectionHandle handle, InputStream in, OutputStream out, ExecutorService io) throws IOException {
                Connection<P> connection = new Connection<P>(handle, queueFactory.<P>create(), timeoutProvider, defaultPriority, clock);
                connections.add(connection);
                // The connection is added before run, so the timer sweeps it from the start. The
                // finally removes it and closes it however run ends, which fails its pending
                // requests.
                try {
                    connection.run(protocol, in, out, io);
                } finally {
                    connections.remove(connection);
                    connection.close();
                }
            }
        };
    }

    /**
     * The header is 4+1+4+2+1+4 = 16 bytes. E.g. a 3-byte body gives 19 bytes with length 3, and a
     * null body gives 16 bytes with length -1, which the reader takes as no body.
     */
    static byte[] frame(byte kind, int id, short level1, byte level2, int timeout, byte[] body) {
        int length = body == null ? -1 : body.length;
        ByteBuffer buffer = ByteBuffer.allocate(16 + Math.max(length, 0));
        buffer.putInt(length).put(kind).putInt(id).putShort(level1).put(level2).putInt(timeout);
        if (body != null) {
            buffer.put(body);
        }
        return buffer.array();
    }

    /**
     * One request awaiting its answer: when it was sent, its time-out, and the three handlers, one
     * of which hears the outcome.
     */
    private static class Pending {
        final long start;
        final int timeoutMs;
        final CommandResponseReceiveHandler responseHandler;
        final RequestFailHandler requestFailHandler;
        final CommandFailureReceiveHandler failureHandler;

        Pending(long start, int timeoutMs, CommandResponseReceiveHandler responseHandler, RequestFailHandler requestFailHandler,
                CommandFailureReceiveHandler failureHandler) {
            this.start = start;
            this.timeoutMs = timeoutMs;
            this.responseHandler = responseHandler;
            this.requestFailHandler = requestFailHandler;
            this.failureHandler = failureHandler;
        }
    }

    private static class Connection<P> implements CommandRequestSendTarget<P> {
        private final ConnectionHandle handle;
        private final FairDistributeSendQueueManagerFactory.SendQueue<P> sendQueue;
        private final TimeoutProvider timeoutProvider;
        private final P defaultPriority;
        private final ElapsedTimeCalculator clock;
        /**
         * Sent and unanswered requests by id. ConcurrentHashMap.remove returns the entry to one
         * caller only, which is how the reader, sweep, close and enque agree on who reports.
         */
        private final Map<Integer, Pending> pending = new ConcurrentHashMap<Integer, Pending>();
        private final AtomicInteger nextId = new AtomicInteger();
        /**
         * Time of the last frame read; the reader sets it and the timer's sweep reads it.
         */
        private volatile long lastReceived;

        Connection(ConnectionHandle handle, FairDistributeSendQueueManagerFactory.SendQueue<P> sendQueue,
                   TimeoutProvider timeoutProvider, P defaultPriority, ElapsedTimeCalculator clock) {
            this.handle = handle;
            this.sendQueue = sendQueue;
            this.timeoutProvider = timeoutProvider;
            this.defaultPriority = defaultPriority;
            this.clock = clock;
            this.lastReceived = System.currentTimeMillis();
        }

        @Override
        public void enque(P priority, CommandRequest request, int timeoutMs, CommandResponseReceiveHandler responseHandler,
                          RequestFailHandler requestFailHandler, CommandFailureReceiveHandler failureHandler) {
            // Ids start at 1 per connection. The entry enters pending before the frame is queued,
            // so a fast response always finds it.
            int id = nextId.incrementAndGet();
            pending.put(id, new Pending(System.currentTimeMillis(), timeoutMs, responseHandler, requestFailHandler, failureHandler));
            sendQueue.put(priority, frame(REQUEST, id, request.level1, request.level2, timeoutMs, request.body));
            // a close that came before the put has already failed what was pending then
            if (handle.isClosed() && pending.remove(id) != null) {
                // The remove decides: if close or sweep took the entry first, it already reported
                // the outcome; otherwise this call does.
                requestFailHandler.handleClosed();
            }
        }

        /**
         * The reading loop runs on the caller's thread and the writer on the io executor. Frames
         * are handled in arrival order until the handle closes, a clean end of stream, or an
         * IOException that escapes to serve.
         */
        void run(CommandProtocol<P> protocol, InputStream in, final OutputStream out, ExecutorService io) throws IOException {
            // The protocol learns of the connection, with this object as the target for its own
            // requests, before any frame is read.
            CommandRequestReceiveHandler requestHandler = protocol.handleNewConnectionAndGetRequestHandler(handle, this);
            io.execute(new Runnable() {
                @Override
                public void run() {
                    write(out);
                }
            });
            DataInputStream input = new DataInputStream(in);
            while (!handle.isClosed()) {
                int length;
                try {
                    // Only an end of stream before a frame's length counts as a clean close; one
                    // inside a frame propagates as EOFException from the reads below.
                    length = input.readInt();
                } catch (EOFException e) {
                    handle.requestToClose("closed by the other end");
                    return;
                }
                byte kind = input.readByte();
                int id = input.readInt();
                short level1 = input.readShort();
                byte level2 = input.readByte();
                int timeout = input.readInt();
                byte[] body = null;
                if (length >= 0) {
                    body = new byte[length];
                    input.readFully(body);
                }
                // Any complete frame, keep-alive included, counts as life for the keep-alive check
                // in sweep.
                lastReceived = System.currentTimeMillis();
                if (kind == REQUEST) {
                    receiveRequest(requestHandler, id, new CommandRequest(level1, level2, body), timeout);
                } else if (kind == RESPONSE) {
                    // A response whose entry is already gone, e.g. after its time-out, is dropped.
                    Pending p = pending.remove(id);
                    if (p != null) {
                        p.responseHandler.handle(new CommandResponse(body));
                    }
                } else if (kind == FAILURE) {
                    Pending p = pending.remove(id);
                    // A reason other than the two known ones is reported as an internal error.
                    if (p != null && level2 == NOT_AVAILABLE_KEY) {
                        p.failureHandler.handleNotAvailableKey();
                    } else if (p != null && level2 == INVALID_SESSION_STATUS) {
                        p.failureHandler.handleInvalidSessionStatus();
                    } else if (p != null) {
                        p.failureHandler.handleInternalError();
                    }
                } else if (kind != KEEP_ALIVE) {
                    // This exception leaves run and serve, whose finally closes the connection.
                    throw new IOException("unknown frame kind " + kind);
                }
            }
        }

        /**
         * Calls the request handler on the reading thread. It may answer later from another thread
         * through the two targets, which queue at defaultPriority and echo the request's id so the
         * other end can match the answer.
         */
        private void receiveRequest(CommandRequestReceiveHandler requestHandler, final int id, CommandRequest request, int timeout) {
            try {
                requestHandler.handle(request, timeout, new CommandResponseSendTarget() {
                    @Override
                    public void enque(CommandResponse response) {
                        // Header fields other than kind and id are zero.
                        sendQueue.put(defaultPriority, frame(RESPONSE, id, (short) 0, (byte) 0, 0, response.nullableBody));
                    }
                }, new CommandFailureSendTarget() {
                    @Override
                    public void enqueNotAvailableKey() {
                        sendQueue.put(defaultPriority, frame(FAILURE, id, (short) 0, NOT_AVAILABLE_KEY, 0, null));
                    }
                });
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(Jennifer5CommonProtocol.class).error("Failed to serve " + request, e);
                // A handler that throws still answers the other end, with an INTERNAL_ERROR
                // failure for the same id.
                sendQueue.put(defaultPriority, frame(FAILURE, id, (short) 0, INTERNAL_ERROR, 0, null));
            }
        }

        /**
         * Sends each queued frame, or a keep-alive when the poll times out, flushing after each
         * frame. Any exception, an interrupt included, closes the handle with the exception's text
         * as the reason, which also closes the socket under the reader.
         */
        private void write(OutputStream out) {
            try {
                while (!handle.isClosed()) {
                    // Waits a quarter of the keep-alive time-out, at least 1 ms: 20000 gives 5000,
                    // and 3 gives 0, so 1.
                    byte[] frame = sendQueue.poll(Math.max(1L, timeoutProvider.getTimeout() / 4));
                    if (frame == null && !handle.isClosed()) {
                        frame = frame(KEEP_ALIVE, 0, (short) 0, (byte) 0, 0, null);
                    }
                    if (frame != null) {
                        out.write(frame);
                        out.flush();
                    }
                }
            } catch (Exception e) {
                handle.requestToClose(e.toString());
            }
        }

        /**
         * Runs on the shared timer every SWEEP_INTERVAL ms. It closes the handle when
         * clock.getElapsedTime(lastReceived) exceeds the keep-alive time-out, and fails each
         * request whose own time-out has passed.
         */
        void sweep() {
            long timeout = timeoutProvider.getTimeout();
            if (clock.getElapsedTime(lastReceived) > timeout) {
                handle.requestToClose("keep-alive time-out: nothing received for " + timeout + " ms");
            }
            for (Iterator<Map.Entry<Integer, Pending>> it = pending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Pending> entry = it.next();
                // The remove check keeps handleTimeOut from firing for an entry that the reader or
                // close took meanwhile.
                if (clock.getElapsedTime(entry.getValue().start) > entry.getValue().timeoutMs && pending.remove(entry.getKey()) != null) {
                    entry.getValue().requestFailHandler.handleTimeOut();
                }
            }
        }

        /**
         * Called from the finally in serve. Closing the queue makes the writer's poll return null
         * so its loop sees the closed handle; each pending entry this loop still wins gets
         * handleClosed.
         */
        void close() {
            handle.requestToClose("connection ended");
            sendQueue.close();
            for (Integer id : pending.keySet()) {
                Pending p = pending.remove(id);
                if (p != null) {
                    p.requestFailHandler.handleClosed();
                }
            }
        }
    }
}
