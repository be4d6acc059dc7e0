/*
 * Immutable record of a fix request still in flight: the requester, the future that will yield a
 * return code and a fix, a count with its limit, and the time it was recorded. Its text form
 * combines these values with labels built once at class load.
 */
package com.fenbetia.wps;

import com.fenbetia.LocationFix;
import com.fenbetia.LogState;
import com.fenbetia.Pair;

import java.util.concurrent.Future;

final class PendingFix {
    private static final String[] LABELS;

    static {
        String[] encoded = { "", "", "" };
        String[] labels = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[i] = (char) (mask ^ chars[i]);
                i++;
            } while (i < chars.length);
            labels[n] = new String(chars).intern();
        }
        LABELS = labels;
    }

    final FixRequester owner;
    final Future<Pair<WPSReturnCode, LocationFix>> future;
    final int count;
    final int limit;
    final LogState timestamp;

    /**
     * The future is taken as a raw type and assigned without a check, so callers must pass one
     * whose result is a Pair of WPSReturnCode and LocationFix, or a later get will fail on the
     * cast.
     */
    PendingFix(FixRequester owner, Future future, int count, int limit, LogState timestamp) {
        this.owner = owner;
        this.future = future;
        this.count = count;
        this.limit = limit;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Labels are used in index order 2, 1, 0, and the timestamp must be non-null.
        return LABELS[2] + count + LABELS[1] + limit + LABELS[0] + timestamp.getTime();
    }
}
