/*
 * Tracks AutoCloseable resources, some stored under string keys, and closes them when clearAll
 * runs. Access to the collections is guarded by the shared lock. The volatile closed flag makes
 * addCloseable close a late resource at once instead of storing it. Close failures are rethrown
 * wrapped in RuntimeException.
 */
package app.viewmodel2;

import e3.l_2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import t2.s_2;

public final class CloseableTracker {
    private volatile boolean closed;
    private final TrackerLock lock = new TrackerLock();
    private final Map keyedCloseables = new LinkedHashMap();
    private final Set closeables = new LinkedHashSet();

    public static final void closeSafely(CloseableTracker tracker, AutoCloseable closeable) {
        tracker.closeOrThrow(closeable);
    }

    public static final Set getCloseables(CloseableTracker tracker) {
        return tracker.closeables;
    }

    public static final Map getKeyedCloseables(CloseableTracker tracker) {
        return tracker.keyedCloseables;
    }

    private final void closeOrThrow(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public final void addCloseable(String key, AutoCloseable closeable) {
        AutoCloseable auto;
        l_2.f(key, "key");
        l_2.f(closeable, "closeable");
        if (this.closed) {
            closeOrThrow(closeable);
            return;
        }
        synchronized (this.lock) {
            // Putting a resource under an existing key returns the previous one, which is then
            // closed outside the lock, so replacing a resource closes the old one.
            auto = (AutoCloseable) this.keyedCloseables.put(key, closeable);
        }
        closeOrThrow(auto);
    }

    public final void clearAll() {
        if (this.closed) {
            return;
        }
        // The flag is set before the lock is taken, so an addCloseable call that sees it closes
        // its own resource, and a second clearAll returns at once.
        this.closed = true;
        synchronized (this.lock) {
            Iterator it = this.keyedCloseables.values().iterator();
            while (it.hasNext()) {
                closeSafely(this, (AutoCloseable) it.next());
            }
            Iterator it2 = this.closeables.iterator();
            while (it2.hasNext()) {
                closeSafely(this, (AutoCloseable) it2.next());
            }
            this.closeables.clear();
            s_2 unit = s_2.a;
        }
    }

    public final AutoCloseable getCloseable(String key) {
        AutoCloseable auto;
        l_2.f(key, "key");
        synchronized (this.lock) {
            auto = (AutoCloseable) this.keyedCloseables.get(key);
        }
        return auto;
    }
}
