/*
 * Orders array indexes by the strings they refer to, so values can be sorted indirectly. For
 * values {"b","a","c"}, createIndexArray gives [0,1,2] and sorting it with this comparator gives
 * [1,0,2].
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import java.util.Comparator;

public class IndexSortComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareValues((Integer) lhs, (Integer) rhs);
    }

    private final String[] values;

    public IndexSortComparator(String[] values) {
        this.values = values;
    }

    public Integer[] createIndexArray() {
        Integer[] indexes = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            indexes[i] = i;
        }
        return indexes;
    }

    public int compareValues(Integer i1, Integer i2) {
        return values[i1].compareTo(values[i2]);
    }
}
