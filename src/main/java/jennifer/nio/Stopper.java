package jennifer.nio;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop flag that also closes what registered with it (the connections and listeners it stops).
 */
public class Stopper {
    private final List<Runnable> actions = new ArrayList<Runnable>();
    private volatile boolean requested = false;

    public void request() {
        List<Runnable> toRun;
        synchronized (this) {
            requested = true;
            toRun = new ArrayList<Runnable>(actions);
        }
        for (Runnable action : toRun) {
            action.run();
        }
    }

    public boolean isRequested() {
        return requested;
    }

    /**
     * Runs the action on request, or at once if stop is already requested.
     */
    void register(Runnable action) {
        synchronized (this) {
            if (!requested) {
                actions.add(action);
                return;
            }
        }
        action.run();
    }

    synchronized void unregister(Runnable action) {
        actions.remove(action);
    }
}
