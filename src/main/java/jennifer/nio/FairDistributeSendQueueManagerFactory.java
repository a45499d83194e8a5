/*
 * Builds per-connection send queues that keep one FIFO of frames per priority and hand frames out
 * round-robin across the priorities. put and poll synchronize on the queue, and put wakes a
 * waiting poll. After close, every poll returns null even if frames remain.
 */
package jennifer.nio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the send queue of a connection: one FIFO per priority, the priorities served in turn so
 * that none starves another.
 */
public class FairDistributeSendQueueManagerFactory {
    public static final FairDistributeSendQueueManagerFactory INSTANCE = new FairDistributeSendQueueManagerFactory();

    public <P> SendQueue<P> create() {
        return new SendQueue<P>();
    }

    public static class SendQueue<P> {
        private final Map<P, ArrayDeque<byte[]>> queues = new HashMap<P, ArrayDeque<byte[]>>();
        private final List<P> priorities = new ArrayList<P>();
        /**
         * next is the index in priorities where the next poll starts looking; size counts the
         * frames in all the FIFOs.
         */
        private int next = 0;
        private int size = 0;
        private boolean closed = false;

        public synchronized void put(P priority, byte[] frame) {
            ArrayDeque<byte[]> queue = queues.get(priority);
            if (queue == null) {
                queue = new ArrayDeque<byte[]>();
                queues.put(priority, queue);
                // Priorities join the round-robin order in the order they are first used and are
                // never removed.
                priorities.add(priority);
            }
            queue.add(frame);
            size++;
            notifyAll();
        }

        /**
         * The next frame, taking from the priorities in turn; null after the wait or once closed.
         */
        public synchronized byte[] poll(long waitMs) throws InterruptedException {
            long end = System.currentTimeMillis() + waitMs;
            // Each wait uses the time left until a fixed end, so an early or spurious wake-up
            // waits only the rest; a waitMs of 0 or less does not wait.
            for (long left = waitMs; size == 0 && !closed && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
            if (size == 0 || closed) {
                return null;
            }
            for (int i = 0; ; i++) {
                int index = (next + i) % priorities.size();
                byte[] frame = queues.get(priorities.get(index)).poll();
                if (frame != null) {
                    // E.g. with priorities [A, B], next 0 and A empty, index 1 is taken and next
                    // becomes 2, which the modulo turns back to A.
                    next = index + 1;
                    size--;
                    return frame;
                }
            }
        }

        public synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
