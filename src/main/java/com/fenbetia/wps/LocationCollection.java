package com.fenbetia.wps;

import com.fenbetia.IndexedMap;
import com.fenbetia.SourceId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of {@link LocationInfo}.
 */
public class LocationCollection implements LocationContainer {

    private final List<LocationInfo> primaryList;
    private final List<LocationInfo> secondaryList;
    private final IndexedMap<Integer, LocationInfo> indexedMap;

    public LocationCollection() {
        primaryList     = new ArrayList<>();
        secondaryList   = new ArrayList<>();
        indexedMap      = new IndexedMap<>();
    }

    private static void collectSources(Collection<LocationInfo> list, Set<SourceId> sourceIds) {
        int breakFlag        = Constants.breakFlag;
        for (LocationInfo cur :list) {
            sourceIds.add(cur.getSourceId());
            if (breakFlag != 0) break;
        }
    }

    public List<LocationInfo> getPrimaryList() {
        return primaryList;
    }

    /**
     * Adds a single {@link LocationInfo} to the primary list. If {@code li} is null, it won't be added.
     */
    public void addPrimary(LocationInfo li) {
        if (li != null) primaryList.add(li);
    }

    /**
     * Add a {@link LocationInfo} to the indexed list at a specific index.  If {@code li} is null, it won't be added.
     */
    public void putIndexed(LocationInfo li, int index) {
        if (li != null) indexedMap.add(Integer.valueOf(index), li);
    }

    /**
     * Add all {@link LocationInfo} from a collection to this one.
     */
    public void addAllFrom(LocationCollection collection) {
        primaryList.addAll(collection.primaryList);
        secondaryList.addAll(collection.secondaryList);
        indexedMap.addAll(collection.indexedMap);
    }

    public List<LocationInfo> getSecondaryList() {
        return secondaryList;
    }

    /**
     * Adds a single {@link LocationInfo} to the secondary list. If {@code li} is null, it won't be added.
     */
    public void addSecondary(LocationInfo li) {
        if (li != null) secondaryList.add(li);
    }

    /**
     * Fills all empty lists from the given collection, i.e.
     * if the primary list, the secondary list or the list at an index
     * is empty in this collection, copy that list over.
     */
    public void fillMissingFrom(LocationCollection collection) {
        int breakFlag        = Constants.breakFlag;

        //handle primary
        if (primaryList.isEmpty())  primaryList.addAll(collection.primaryList);

        //handle secondary
        if (secondaryList.isEmpty()) secondaryList.addAll(collection.secondaryList);

        //handle indexed
        for (Map.Entry<Integer, List<LocationInfo>> cur : collection.indexedMap.entrySet()) {
            List<LocationInfo> indexList = indexedMap.get(cur.getKey());
            if (indexList == null || indexList.isEmpty()) indexedMap.put(cur.getKey(), cur.getValue());
            if (breakFlag != 0) break;
        }
    }

    /**
     * Returns the indexed lists of {@link LocationInfo}.
     */
    public IndexedMap<Integer, LocationInfo>    getIndexed()    {
        return indexedMap;
    }

    /**
     * Collects all source ids over all lists.
     * @return all source ids
     */
    public Set<SourceId> getSourceIds() {
        int breakFlag = Constants.breakFlag;
        Set<SourceId> sourceIds = new HashSet<>();
        collectSources(primaryList, sourceIds);
        collectSources(secondaryList, sourceIds);
        for (List<LocationInfo> cur : indexedMap.values()) {
            collectSources(cur, sourceIds);
            if (breakFlag != 0) break;
        }
        return sourceIds;
    }

    /**
     * Clears all lists.
     */
    public void clearAll() {
        primaryList.clear();
        secondaryList.clear();
        indexedMap.clear();
    }

    /**
     * Returns the number of distinct source ids.
     */
    @Override
    public int size() {
        return getSourceIds().size();
    }
}
