/*
 * Orders NamedItem objects by getName using String.compareTo, which is case-sensitive
 * lexicographic order.
 */
package com.fenbetia;

import java.util.Comparator;

final class NameComparator implements Comparator<NamedItem>
{
    @Override
    public int compare(NamedItem object1, NamedItem object2)
    {
        return object1.getName().compareTo(object2.getName());
    }
}
