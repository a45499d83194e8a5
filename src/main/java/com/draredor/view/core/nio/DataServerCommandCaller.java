/*
 * Sends command requests to a domain's data server and turns the transport's outcomes into domain
 * exceptions. send takes the request target from DataServerConnectionManager, queues the request
 * at FairPriority.ONE and returns a future whose get waits for the reply; call does both steps at
 * once. The deprecated methods share callCommon and wrap the reply body in a
 * DeprecatedResponsePacket. Every wait ends in getResponseFromFuture, which maps interrupts,
 * timeouts, network errors and server-side errors.
 */
package com.draredor.view.core.nio;

import com.draredor.view.LogUtil;
import com.draredor.view.core.DataServerConnectionManager;

import java.io.IOException;

import jennifer.exception.JenniferRuntimeException;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.net.NotAvailableCommandException;
import jennifer.nio.BlockingRequestUtil;
import jennifer.nio.CommandRequestSendTarget;
import jennifer.nio.CommandResponseFuture;
import jennifer.nio.FairPriority;
import jennifer.nio.InternalErrorException;
import jennifer.nio.InvalidSessionStatusException;
import jennifer.nio.ResponseTimeOutException;

public class DataServerCommandCaller {
    /**
     * Thirty seconds in milliseconds, the unit in which timeOut is reported in failure messages.
     */
    public static final int TIMEOUT_FOR_NORMAL = 1000 * 30;//30 secs

    public static CommandResponse call(short domainId, CommandRequest commandRequest, int timeOut) throws DataServerException {
        // Blocks the calling thread until the reply arrives or getResponseFromFuture raises.
        return send(domainId, commandRequest, timeOut).get();
    }

    public static DataServerCommandResponseFuture send(final short domainId, final CommandRequest commandRequest, final int timeOut) throws DataServerException {
        CommandRequestSendTarget<FairPriority> target = DataServerConnectionManager.getRequestTargetOrNull(domainId);
        if (target == null) {
            // Checked before sending, so a domain with no live session fails at once instead of
            // waiting out the timeout.
            throw new DataServerDownException(domainId, domainId + " Domain is not connected");
        } else {
            // The request is queued here and get only waits for the outcome, so a caller can send
            // several requests and collect the replies later.
            final CommandResponseFuture future = BlockingRequestUtil.send(commandRequest, timeOut, target, FairPriority.ONE);
            return new DataServerCommandResponseFuture() {
                @Override
                public CommandResponse get() throws DataServerException {
                    try {
                        return getResponseFromFuture(domainId, commandRequest, timeOut, future);
                    } catch (InvalidSessionStatusException e) {
                        throw new DataServerDownException(domainId, domainId + " Domain is not connected");
                    }
                }
            };
        }
    }

    @Deprecated
    public static DeprecatedResponsePacket callResponsePacket(short domainId, CommandRequest commandRequest, int timeOut) throws DataServerException {
        try {
            CommandResponse response = callCommon(domainId, commandRequest, timeOut);
            DeprecatedResponsePacket responsePacket = new DeprecatedResponsePacket();
            responsePacket.sid = domainId;
            // seq is fixed at 1 for every packet built here.
            responsePacket.seq = 1;
            responsePacket.data = response.nullableBody;
            return responsePacket;
        } catch (InvalidSessionStatusException e) {
            throw new DataServerDownException(domainId, domainId + " Domain is not connected");
        }
    }

    @Deprecated
    public static DeprecatedResponsePacket deprecatedCall(short domainId, CommandRequest commandRequest, int timeOut) throws JenniferRuntimeException {
        try {
            CommandResponse response = callCommon(domainId, commandRequest, timeOut);
            DeprecatedResponsePacket responsePacket = new DeprecatedResponsePacket();
            responsePacket.sid = domainId;
            responsePacket.seq = 1;
            responsePacket.data = response.nullableBody;
            return responsePacket;
        } catch (DataServerCallFailException e) {
            throw new JenniferRuntimeException(e.toString());
        } catch (InvalidSessionStatusException e) {
            return null;
        }
    }

    private static CommandResponse callCommon(short domainId, CommandRequest commandRequest, int timeOut) throws InvalidSessionStatusException, DataServerCallFailException {
        CommandRequestSendTarget<FairPriority> target = DataServerConnectionManager.getRequestTargetOrNull(domainId);
        if (target == null) {
            // Raises the transport's own exception type, so each deprecated caller can map a
            // missing session in its own way.
            throw new InvalidSessionStatusException();
        } else {
            CommandResponseFuture future = BlockingRequestUtil.send(commandRequest, timeOut, target, FairPriority.ONE);
            return getResponseFromFuture(domainId, commandRequest, timeOut, future);
        }
    }

    private static CommandResponse getResponseFromFuture(final short domainId, final CommandRequest commandRequest, final int timeOut, CommandResponseFuture future) throws InvalidSessionStatusException, DataServerCallFailException {
        try {
            // InvalidSessionStatusException from the future is not caught here; each caller maps
            // it to DataServerDownException or to null.
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt();
            throw new DataServerCallFailException(domainId, commandRequest, "Calling thread is interrupted");
        } catch (ResponseTimeOutException e) {
            LogUtil.warn(String.format("Request to data server is time out. domainId=%d, request=%s, timeout=%d", domainId, commandRequest.toString(), timeOut));
            throw new DataServerCallFailException(domainId, commandRequest, "Time out (" + timeOut + "ms) domainId=" + domainId);
        } catch (IOException e) {
            throw new DataServerCallFailException(domainId, commandRequest, "Network Error (" + e.toString() + ") domainId=" + domainId);
        } catch (NotAvailableCommandException e) {
            String msg = "Invalid command key. request=" + commandRequest + " domainId=" + domainId;
            LogUtil.error(msg);
            throw new RuntimeException(msg);
        } catch (InternalErrorException e) {
            // Only the log line names the request inside its text; the thrown exception holds the
            // request as a separate field.
            String msg = "Data server's internal error. See the log file in the data server." +
                    "request=" + commandRequest + " domainId=" + domainId;
            LogUtil.error(msg);
            throw new DataServerCallFailException(domainId, commandRequest, "Data server's internal error. See the log file in the data server. (" + e.toString() + ")");
        }
    }

}
