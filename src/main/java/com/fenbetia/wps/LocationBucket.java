package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.CellScanResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Maintains a collection of ScanEntrys and eviction rules when capacity is reached.
 * The primary list holds the newest entry first; entries can also be promoted to a
 * secondary list.
 *
 * Eviction rules:
 * 1) Before the input entry is added, check the first member of the primary list. If it is
 *    a subset of any of the remaining members, evict it.
 * 2) Remove any members that are subsets of the input entry.
 * 3) If the input entry would cause overflow, evict last members of the lists until
 *    it fits. Always evict from the secondary list first, and then evict from the primary list.
 *    An entry larger than the capacity is kept alone.
 */
public final class LocationBucket {
    private static final String[] MESSAGES;

    static {
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        MESSAGES = decoded;
    }

    private List<ScanEntry> primary = new LinkedList<>();
    private List<ScanEntry> secondary = new LinkedList<>();
    private int secondarySize;
    private final int capacity;
    private int apCount;
    private int cellCount;
    private int gpsCount;

    /**
     * Constructs an empty collection.
     *
     * @param capacity the maximum number of beacons to be retained by the collection;
     * must be positive.
     */
    public LocationBucket(int capacity) {
        this.capacity = capacity;
        clear();

        if (this.capacity < 1) {
            throw new IllegalArgumentException(MESSAGES[1] + this.capacity);
        }
    }

    /** Reverses the character masking applied to the messages. */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 70;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
            i++;
        }
        return new String(chars).intern();
    }

    private void removeEntry(Iterator<ScanEntry> it) {
        assert !isEmpty();
        assert it.hasNext();
        subtractCounts(it.next());
        it.remove();
    }

    private void removePreviousEntry(ListIterator<ScanEntry> it) {
        assert it.hasPrevious();
        it.previous();
        removeEntry(it);
    }

    private static boolean isSameEntry(ScanEntry a, ScanEntry b) {
        return a.equals(b) && a.isGpsEqual(b);
    }

    private boolean isSubsetOfAny(ScanEntry entry, Iterator<ScanEntry> it) {
        boolean isSubset = false;
        while (it.hasNext()) {
            if (entry.isSubsetOf(it.next())) {
                isSubset = true;
                break;
            }
        }
        return isSubset;
    }

    private void removeSecondary(ListIterator<ScanEntry> it) {
        assert it.hasPrevious();
        it.previous();
        ScanEntry next = it.next();
        secondarySize -= next.size();
        it.remove();
    }

    private void addPrimary(ScanEntry entry) {
        addCounts(entry);
        primary.add(0, entry);
    }

    private void addSecondary(ScanEntry entry) {
        secondarySize += entry.size();
        secondary.add(0, entry);
    }

    private void evictUntilFits(ScanEntry incoming) {
        int incomingSize = incoming.size();
        while (totalCount() + secondarySize + incomingSize > capacity) {
            if (!secondary.isEmpty()) {
                removeLastSecondary();
                if (!BuildFlags.STOP_AFTER_FIRST) {
                    continue;
                }
            }
            if (isEmpty()) {
                break;
            }
            removeLastPrimary();
            if (BuildFlags.STOP_AFTER_FIRST) {
                break;
            }
        }
    }

    private void removeOverlapping(ScanEntry incoming) {
        ListIterator<ScanEntry> it = primary.listIterator();
        while (it.hasNext()) {
            ScanEntry entry = it.next();
            if (entry.isSubsetOf(incoming)) {
                removePreviousEntry(it);
            }
            if (BuildFlags.STOP_AFTER_FIRST) {
                break;
            }
        }
        it = secondary.listIterator();
        while (it.hasNext()) {
            ScanEntry entry = it.next();
            if (entry.isSubsetOf(incoming) && !isSameEntry(entry, incoming)) {
                removeSecondary(it);
            }
            if (BuildFlags.STOP_AFTER_FIRST) {
                break;
            }
        }
    }

    private void addCounts(ScanEntry entry) {
        apCount += entry.getAPs().size();
        cellCount += entry.getCells().size();
        gpsCount += entry.getGpsLocations().size();
    }

    private void subtractCounts(ScanEntry entry) {
        apCount -= entry.getAPs().size();
        cellCount -= entry.getCells().size();
        gpsCount -= entry.getGpsLocations().size();
    }

    private Iterator<ScanEntry> primaryIterator() {
        return primary.iterator();
    }

    private ListIterator<ScanEntry> primaryReverseIterator() {
        return primary.listIterator(primary.size());
    }

    private ListIterator<ScanEntry> iteratorAfterFirst() {
        assert !isEmpty();
        ListIterator<ScanEntry> it = primary.listIterator();
        it.next();
        return it;
    }

    private void removeFirstPrimary() {
        removeEntry(primaryIterator());
    }

    private void removeLastPrimary() {
        removePreviousEntry(primaryReverseIterator());
    }

    private void removeLastSecondary() {
        removeSecondary(secondary.listIterator(secondary.size()));
    }

    private void evictRedundantFirst() {
        if (!this.isEmpty()) {
            ScanEntry entry = getFirst();
            if (isSubsetOfAny(entry, secondary.iterator())
                    || isSubsetOfAny(entry, iteratorAfterFirst())) {
                removeFirstPrimary();
            }
        }
    }

    /**
     * Adds the primary entries of this bucket to another bucket, oldest first.
     * @param to the other bucket.
     */
    public synchronized void transferTo(LocationBucket to) {
        ListIterator<ScanEntry> it = primaryReverseIterator();
        while (it.hasPrevious()) {
            to.add(it.previous());
            if (BuildFlags.STOP_AFTER_FIRST) {
                break;
            }
        }
    }

    /**
     * Adds a scan result to the collection, discarding from the collection
     * the oldest scan if necessary.
     *
     * @param entry the scan result to be added.
     */
    public synchronized void add(ScanEntry entry) {
        if (!entry.hasBeacons()) {
            throw new IllegalArgumentException(MESSAGES[2]);
        } else {
            evictRedundantFirst();
            removeOverlapping(entry);
            evictUntilFits(entry);
            addPrimary(entry);
        }
    }

    public synchronized boolean isEmpty() {
        return primary.isEmpty();
    }

    public synchronized int totalCount() {
        return getApCount() + getCellCount() + getGpsCount();
    }

    /**
     * Add a matching entry to the secondary list. A match after the first entry is
     * also removed from the primary list.
     * @param entry the entry to promote.
     */
    public synchronized void promoteToSecondary(ScanEntry entry) {
        if (!isEmpty()) {
            if (primary.size() >= 2) {
                ListIterator<ScanEntry> it = iteratorAfterFirst();
                while (it.hasNext()) {
                    ScanEntry cur = it.next();
                    if (isSameEntry(cur, entry)) {
                        addSecondary(cur);
                        removePreviousEntry(it);
                        return;
                    }
                    if (BuildFlags.STOP_AFTER_FIRST) {
                        break;
                    }
                }
            }
            ScanEntry first = getFirst();
            if (isSameEntry(first, entry)) {
                addSecondary(first);
            }
        }
    }

    public synchronized int getApCount() {
        return apCount;
    }

    public synchronized int getCellCount() {
        return cellCount;
    }

    public synchronized int getGpsCount() {
        return gpsCount;
    }

    /**
     * Get the first entry in the collection.
     *
     * @return the first entry in the collection
     * @throws IllegalStateException if the collection is empty
     */
    public synchronized ScanEntry getFirst() {
        if (primary.isEmpty()) {
            throw new IllegalStateException(MESSAGES[0]);
        }
        return primary.get(0);
    }

    /**
     * Remove all elements from the bucket.
     */
    public synchronized void clear() {
        primary.clear();
        secondary.clear();
        secondarySize = gpsCount = cellCount = apCount = 0;
    }

    /**
     * Compute the set of APs represented in the bucket.
     */
    public synchronized Collection<AccessPoint> getApSet() {
        Set<AccessPoint> result = new HashSet<AccessPoint>();
        for (ScanEntry entry : primary) {
            result.addAll(entry.getAPs());
            if (BuildFlags.STOP_AFTER_FIRST) {
                break;
            }
        }
        return result;
    }

    /**
     * Compute the set of cells represented in the bucket.
     */
    public synchronized Collection<CellScanResult> getCellSet() {
        Set<CellScanResult> result = new HashSet<CellScanResult>();
        for (ScanEntry entry : primary) {
            result.addAll(entry.getCells());
            if (BuildFlags.STOP_AFTER_FIRST) {
                break;
            }
        }
        return result;
    }


    public synchronized List<GpsLocation> getGpsLocationList() {
        List<GpsLocation> result = new ArrayList<GpsLocation>();
        for (ScanEntry entry : primary) {
            result.addAll(entry.getGpsLocations());
            if (BuildFlags.STOP_AFTER_FIRST) {
                break;
            }
        }
        return result;
    }

    /**
     * Split off the primary list from this bucket into a new bucket.
     * @return a new bucket holding the transferred primary list
     */
    public synchronized LocationBucket splitPrimary() {
        LocationBucket result = new LocationBucket(capacity);
        List<ScanEntry> tmp = result.primary;
        result.primary = primary;
        primary = tmp;
        result.apCount = apCount;
        result.cellCount = cellCount;
        result.gpsCount = gpsCount;
        gpsCount = cellCount = apCount = 0;
        return result;
    }

    /**
     * Split off the secondary list from this bucket into a new bucket.
     * @return a new bucket holding the transferred secondary list
     */
    public synchronized LocationBucket splitSecondary() {
        LocationBucket result = new LocationBucket(capacity);
        List<ScanEntry> tmp = result.secondary;
        result.secondary = secondary;
        secondary = tmp;
        result.secondarySize = secondarySize;
        secondarySize = 0;
        return result;
    }
}
