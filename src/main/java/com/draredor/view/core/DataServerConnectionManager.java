/*
 * Keeps one DataServerConnectingThread per data server id and aligns that set with the list from
 * Configure. UPDATE_TASK rereads the list every ten seconds. Each refresh stops threads whose
 * server is gone or whose id, ip or port changed, then starts a thread for each id that has none.
 * Callers find a domain's live session through the thread's volatile sessionOrNull field. Every
 * method synchronizes on the class, so refreshes and lookups never interleave over the shared map.
 */
package com.draredor.view.core;

import com.draredor.view.config.Configure;
import com.draredor.view.core.nio.DataServerConnectingThread;
import com.draredor.view.domain.DataServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jennifer.nio.CommandRequestSendTarget;
import jennifer.nio.FairPriority;

public class DataServerConnectionManager {
    /**
     * Keyed by server id (getSid) and guarded by the class lock, since every method that touches
     * it is static synchronized.
     */
    private static final Map<Short, DataServerConnectingThread> connectingThreads = new HashMap<Short, DataServerConnectingThread>();

    public static final Runnable UPDATE_TASK = new Runnable() {
        @Override
        public void run() {
            try {
                // Only an interrupt ends the loop, and the interrupt flag is restored so the owner
                // of the thread can still see it.
                while (true) {
                    updateFromConfigure();
                    Thread.sleep(10000L);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    };

    public static synchronized void updateFromConfigure() {
        DataServer[] servers = Configure.getDataServer();
        // A null list leaves the current threads as they are rather than stopping them all.
        if (servers != null) {
            updateConnectingThreads(servers);
        }
    }

    public static synchronized boolean hasAliveSession(short domainId) {
        DataServerConnectingThread thread = connectingThreads.get(domainId);
        if (thread != null) {
            return thread.sessionOrNull != null;
        } else {
            return false;
        }
    }

    public static synchronized CommandRequestSendTarget<FairPriority> getRequestTargetOrNull(short domainId) {
        DataServerConnectingThread thread = connectingThreads.get(domainId);
        if (thread != null) {
            // Read once into a local, because the connecting thread can set sessionOrNull to null
            // between the check and the use.
            DataServerSession sessionOrNull = thread.sessionOrNull;
            return sessionOrNull != null ? sessionOrNull.requestTarget : null;
        } else {
            return null;
        }
    }

    private static synchronized void updateConnectingThreads(DataServer[] newSettings) {
        Map<Short, DataServer> newSettingMap = new HashMap<Short, DataServer>();
        for (DataServer setting : newSettings) {
            // Duplicate sids collapse into one entry, and the last one in the array wins.
            newSettingMap.put(setting.getSid(), setting);
        }

        // Removal runs first, so a changed server's old thread has already left the map when
        // bearAdded starts a fresh thread for the new address.
        killRemoved(newSettingMap);
        bearAdded(newSettingMap);
    }

    private static synchronized void killRemoved(Map<Short, DataServer> newSettingMap) {
        // Iterates over a copy because entries are removed from connectingThreads inside the loop.
        for (DataServerConnectingThread thread : new ArrayList<DataServerConnectingThread>(connectingThreads.values())) {
            DataServer setting = newSettingMap.get(thread.domainId);
            boolean removed = setting == null || !hasSameConnections(thread, setting);

            if (removed) {
                // requestStop only sets the stopper and is not joined, so the old thread can still
                // be running after it leaves the map.
                thread.requestStop();
                connectingThreads.remove(thread.domainId);
            }
        }
    }

    private static synchronized boolean hasSameConnections(DataServerConnectingThread thread, DataServer setting) {
        return setting.getSid() == thread.domainId &&
                setting.getIp().equals(thread.connectionAddress) &&
                setting.getPort() == thread.connectionPort;
    }

    private static synchronized void bearAdded(Map<Short, DataServer> newSettingMap) {
        for (DataServer ds : newSettingMap.values()) {
            if (!connectingThreads.containsKey(ds.getSid())) {
                DataServerConnectingThread thread = new DataServerConnectingThread(ds.getSid(), ds.getIp(), ds.getPort());
                thread.setPriority(Thread.MAX_PRIORITY);
                connectingThreads.put(thread.domainId, thread);
                thread.start();
            }
        }
    }
}
