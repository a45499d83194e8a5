package jennifer.nio;

/**
 * Send priorities; FairDistributeSendQueueManagerFactory's queues serve them in turn.
 */
public enum FairPriority {
    ONE
}
