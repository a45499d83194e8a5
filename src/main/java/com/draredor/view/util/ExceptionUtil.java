/*
 * Closes socket channels and selectors and discards any exception the close throws; sleeping is
 * handed to RUNCTR.
 */
package com.draredor.view.util;

import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import jennifer.util.RUNCTR;

public class ExceptionUtil {

    /**
     * A null client throws inside the try and is ignored like any other failure.
     */
    public static void close(SocketChannel client) {
        try {
            client.close();
            // Setting the parameter to null changes only the local copy, not the caller's
            // reference.
            client = null;
        } catch (Exception e) {
        }
    }

    public static void close(Selector selector) {
        try {
            selector.close();
            selector = null;
        } catch (Exception e) {
        }
    }

    public static void sleep(int time) {
        RUNCTR.sleep(time);
    }
}
