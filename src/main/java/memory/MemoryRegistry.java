/*
 * Hands out six-digit ids for objects while holding each object only through a weak reference, so
 * an id can be turned back into its object without keeping that object alive. Collected objects
 * arrive on the shared reference queue, and register and getObject drain it first through cleanUp.
 * A single lazily created instance is reached through getInstance.
 */
package memory;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Random;

import tv.zenmetor.telrofen.engine.manager.LoggerManager;

public class MemoryRegistry {

    public HashSet<WeakEntry> entries = new HashSet<>();
    public ReferenceQueue<Object> queue = new ReferenceQueue<>();
    public static MemoryRegistry instance;

    public static MemoryRegistry getInstance() {
        if (MemoryRegistry.instance == null) {
            MemoryRegistry.instance = new MemoryRegistry();
        }
        return MemoryRegistry.instance;
    }

    /**
     * Uses the inherited identity equals and hashCode, so the set tells entries apart by
     * reference, not by memoryId or referent.
     */
    public static class WeakEntry<T> extends WeakReference<T> {
        public final int memoryId;

        public WeakEntry(T referent, int memoryId, ReferenceQueue<? super T> q) {
            super(referent, q);
            this.memoryId = memoryId;
        }
    }

    // Drops the entries whose referents have been garbage collected
    public void cleanUp() {
        WeakEntry ref;
        while ((ref = (WeakEntry) queue.poll()) != null) {
            // An entry may be enqueued after clear() already removed it, so this check skips
            // entries that are no longer in the set.
            if (entries.contains(ref)) {
                logRemoved(ref.memoryId);
                entries.remove(ref);
            }
        }
    }

    public <T> T getObject(int memoryId) {
        cleanUp();
        for (WeakEntry entry : entries) {
            if (entry.memoryId == memoryId) {
                // Returns null when no entry has the id, and also when the referent was collected
                // but its entry not yet enqueued.
                return (T) entry.get();
            }
        }
        return null;
    }

    public void logRemoved(int memoryId) {
        LoggerManager.getInstance().printVerboseLogs("BpkCoreMemory", "id " + memoryId + " removed");
    }

    public int register(Object object) {
        cleanUp();
        for (WeakEntry entry : entries) {
            // Compares by identity, so an equal but distinct object gets a new id.
            if (entry.get() == object) {
                LoggerManager.getInstance().printVerboseLogs("BpkCoreMemory", "id " + entry.memoryId + " already stored");
                return entry.memoryId;
            }
        }

        // Six-digit id, drawn again until no stored entry uses it
        Random random = new Random();
        // nextInt(888889) yields 0 to 888888, so adding 111111 gives 111111 to 999999; a draw of 0
        // becomes 111111.
        int memoryId = random.nextInt(888889) + 111111;
        boolean retry = true;
        while (retry) {
            retry = false;
            for (WeakEntry entry : entries) {
                if (entry.memoryId == memoryId) {
                    memoryId = random.nextInt(888889) + 111111;
                    retry = true;
                }
            }
        }
        LoggerManager.getInstance().printVerboseLogs("BpkCoreMemory", "id " + memoryId + " registered");

        WeakEntry<Object> entry = new WeakEntry<>(object, memoryId, queue);
        entries.add(entry);
        return memoryId;
    }

    public void clear() {
        for (WeakEntry entry : entries) {
            logRemoved(entry.memoryId);
        }
        entries.clear();
    }

}
