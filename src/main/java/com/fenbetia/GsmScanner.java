/*
 * Tracks the phone's serving cell and its neighbouring cells from Android telephony callbacks, and
 * hands the collected cell scan results to callers through drainResults. start registers a
 * PhoneStateListener from a background task, and the static dispatch methods route its events into
 * synchronized handlers. A signal-strength event builds or refreshes the current cell, its signal
 * and its neighbour list. A cell change, loss of service or an invalid location flushes the
 * previous cell and its neighbours into a pending list. drainResults returns the current cell plus
 * everything flushed so far; stop unregisters the listener and clears all state.
 */
package com.fenbetia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

final class GsmScanner
        extends LocationSource {

    /**
     * Strings decoded once at class load and used only by index: log texts, the system service
     * name (27), the provider name (28), a permission name (36) and reflective method names (35,
     * 41).
     */
    private static final String[] encodedStrings = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Null when the service lookup fails; start then throws, so listening never begins and the
     * handlers that dereference it never run.
     */
    private final TelephonyManager telephonyManager;

    private PhoneStateListener phoneStateListener = null;
    /**
     * lastCellLocation is the raw location used to detect a cell change, and lastCell is the
     * identity built from it. A result can only be produced while lastCell, lastSignal and
     * lastTimestamp are all non-null.
     */
    private GsmCellLocation lastCellLocation = null;
    private CellIdentity lastCell = null;
    private long lastCellTime = -1;
    private LogState lastTimestamp = null;
    private Integer lastSignal = null;
    /**
     * Read once per cell change, moved into results by flushLastCell and then set to null so they
     * are not flushed twice.
     */
    private List<CellScanResult> neighbours = null;

    private final Logger logger = Logger.getLogger(GsmScanner.class);

    private final Context context;

    /**
     * Flushed results waiting for drainResults; flushLastCell keeps at most one entry per cell
     * identity here.
     */
    private final ArrayList<CellScanResult> results;

    /**
     * configSource must be a ContextHolder or the cast throws ClassCastException.
     */
    public GsmScanner(final ConfigSource configSource) {
        context = ((ContextHolder) configSource).getContext();
        results = new ArrayList<CellScanResult>();
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(encodedStrings[27]);
        if (telephonyManager == null) {
            logger.warn(encodedStrings[25]);
        } else {
            logger.debug(encodedStrings[26] + telephonyManager.getPhoneType());
        }
        this.telephonyManager = telephonyManager;
    }

    /**
     * Only on the LTE network type, and only when the GSM value is 99, is the reflectively found
     * method tried. If it is absent, not callable or throws, the code falls back to
     * convertGsmSignal on the same raw value.
     */
    private int convertSignalStrength(final SignalStrength signalStrength, final int networkType) {

        final int gsmSignalStrength = signalStrength.getGsmSignalStrength();
        if (isLteNetworkType(networkType) && gsmSignalStrength == 99 && asuMethod != null) {
            try {
                return ((Integer) asuMethod.invoke(signalStrength, (Class[]) null)).intValue();
            } catch (Throwable t) {
                logger.debug(encodedStrings[0]);
            }
        }
        return CellScanResult.convertGsmSignal(gsmSignalStrength);
    }

    /**
     * LTE types keep the full cell id. Other types keep only its low 16 bits, e.g. cid 0x1A2B3C4D
     * becomes 0x3C4D before the identity is created.
     */
    private CellIdentity buildCell(
            final int mcc,
            final int mnc,
            final GsmCellLocation cellLocation,
            final int networkType)
    {
        if (isLteNetworkType(networkType)) {
            return GsmCellIdentity.create(mcc,
                    mnc,
                    cellLocation.getCid(),
                    cellLocation.getLac());
        } else {
            return WcdmaCellIdentity.create(mcc,
                    mnc,
                    cellLocation.getCid() & 0xffff,
                    cellLocation.getLac());
        }
    }

    /**
     * Converts the platform neighbour list into scan results that share one timestamp and
     * LogState. Entries are dropped when the RSSI is unknown, an id is -1, the identity factory
     * returns null, or the network type is unhandled. GPRS, EDGE and LTE entries are keyed by cid
     * and lac; UMTS-family entries are keyed by the primary scrambling code.
     */
    private List<CellScanResult> buildNeighbours(final int mcc, final int mnc) {
        final List<NeighboringCellInfo> neighbors = telephonyManager.getNeighboringCellInfo();
        if (neighbors == null || neighbors.isEmpty()) {
            logger.debug(encodedStrings[13]);
            return Collections.emptyList();
        } else {
            final long timestamp = System.currentTimeMillis();
            final LogState logState = LogState.current();
            final boolean debugEnabled = logger.isDebugEnabled();
            if (debugEnabled) {
                logger.debug(encodedStrings[15] + neighbors.size() +
                        encodedStrings[9]);
            }

            // Local list that shadows the results field; it is returned to the caller and not
            // added to the pending list here.
            final List<CellScanResult> results = new ArrayList<CellScanResult>(neighbors.size());
            for (final NeighboringCellInfo n : neighbors) {
                final int rssi = n.getRssi();
                if (rssi == NeighboringCellInfo.UNKNOWN_RSSI) {
                    if (debugEnabled) {
                        logger.debug(encodedStrings[11] + n);
                    }
                } else {
                    final int type = n.getNetworkType();
                    if (type == TelephonyManager.NETWORK_TYPE_GPRS
                            || type == TelephonyManager.NETWORK_TYPE_EDGE
                            || isLteNetworkType(type)) {
                        if (debugEnabled) {
                            logger.debug(encodedStrings[8] + n);
                        }

                        final int lac = n.getLac();
                        final int cid = n.getCid();
                        // A value of -1 means the cell or area id is not available for this
                        // neighbour.
                        if (cid == -1 || lac == -1) {
                            logger.debug(encodedStrings[10]);
                            continue;
                        }

                        final CellScanResult result;
                        // Mirrors buildCell: LTE keeps the raw cid and uses the LTE signal scale,
                        // while GPRS and EDGE mask the cid to 16 bits and use the GSM scale.
                        if (isLteNetworkType(type)) {
                            final GsmCellIdentity gsmIdentity =
                                    GsmCellIdentity.create(mcc, mnc, cid, lac);
                            if (gsmIdentity == null) {
                                continue;
                            }

                            result = new CellScanResult(gsmIdentity, 0,
                                    CellScanResult.convertLteSignal(rssi), timestamp, logState);
                        } else {

                            final WcdmaCellIdentity wcdmaIdentity =
                                    WcdmaCellIdentity.create(mcc, mnc, cid & 0xffff, lac);
                            if (wcdmaIdentity == null) {
                                continue;
                            }

                            result = new CellScanResult(wcdmaIdentity, 0,
                                    CellScanResult.convertGsmSignal(rssi), timestamp, logState);
                        }
                        if (debugEnabled) {
                            logger.debug(encodedStrings[12] + result);
                        }
                        results.add(result);
                    } else if (type == TelephonyManager.NETWORK_TYPE_UMTS
                            || type == TelephonyManager.NETWORK_TYPE_HSDPA
                            || type == TelephonyManager.NETWORK_TYPE_HSPA
                            || type == TelephonyManager.NETWORK_TYPE_HSUPA) {
                        if (debugEnabled) {
                            logger.debug(encodedStrings[7] + n);
                        }

                        // A scrambling code of -1 means it is unknown, so no identity can be
                        // built.
                        final int psc = n.getPsc();
                        if (psc == -1) {
                            continue;
                        }

                        final WcdmaCellIdentity wcdmaIdentity =
                                WcdmaCellIdentity.createFromPsc(mcc, mnc, psc);
                        if (wcdmaIdentity == null) {
                            continue;
                        }

                        final CellScanResult result =
                                new CellScanResult(wcdmaIdentity, 0, CellScanResult.convertWcdmaSignal(rssi),
                                        timestamp, logState);

                        if (debugEnabled) {
                            logger.debug(encodedStrings[12] + result);
                        }
                        results.add(result);
                    } else {
                        logger.warn(encodedStrings[14] + type);
                    }
                }
            }
            return results;
        }
    }

    /**
     * Returns a new, independent scanner on the same configuration, with none of this instance's
     * state.
     */
    @Override
    protected LocationSource createProvider(final ConfigSource configSource) {
        return new GsmScanner(configSource);
    }

    /**
     * Only clears state when the cell becomes unusable; a new cell is built on the next
     * signal-strength event. A null location passes the cast and also triggers the reset.
     */
    private synchronized void onCellLocationChanged(final CellLocation cellLocation) {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(encodedStrings[17] + cellLocation + "");
            }

            if (phoneStateListener == null) {
                logger.debug(encodedStrings[5]);
                return;
            }

            final GsmCellLocation gsmCellLocation;
            try {
                // A non-GSM CellLocation subclass fails this cast, and that event is ignored.
                gsmCellLocation = (GsmCellLocation) cellLocation;
            } catch (ClassCastException e) {
                logger.info(encodedStrings[18]);
                return;
            }

            if (gsmCellLocation == null
                    || isInvalidCell(gsmCellLocation, telephonyManager.getNetworkType())) {
                // no usable cell any more
                resetState();
            }
        } catch (Throwable t) {
            logger.error(encodedStrings[16], t);
        }
    }

    /**
     * Not synchronized itself, but resetState takes the lock. Out of service and power off both
     * end the current cell; all other states are ignored.
     */
    private void onServiceStateChanged(final ServiceState serviceState) {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(encodedStrings[29] + serviceState + "");
            }
            switch (serviceState.getState()) {
                case ServiceState.STATE_OUT_OF_SERVICE:
                case ServiceState.STATE_POWER_OFF:
                    resetState();
            }
        } catch (Throwable t) {
            logger.error(encodedStrings[30], t);
        }
    }

    /**
     * Main update path. It flushes the old cell when the location differs, rejects invalid cells,
     * and builds a new identity and neighbour list only on a cell change. It then stores the
     * converted signal and the time, and calls notifyUpdate.
     */
    private synchronized void onSignalStrengthsChanged(final SignalStrength signalStrength) {
        if (logger.isDebugEnabled()) {
            logger.debug(encodedStrings[3] + signalStrength + "");
        }
        try {

            if (phoneStateListener == null) {
                logger.debug(encodedStrings[5]);
                return;
            }

            final CellLocation cellLocation = telephonyManager.getCellLocation();
            if (!(cellLocation instanceof GsmCellLocation)) {
                logger.debug(encodedStrings[6]);
                return;
            }
            final GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;

            // flush last result if its location is not the same as current
            // location
            if (lastCell != null && lastCellLocation != null
                    && lastSignal != null && lastTimestamp != null) {

                // The flush must happen here, before the location is stored by updateLastCell. If
                // resetState later flushes the same cell again, removeMatching drops the earlier
                // copy, so no duplicate is left.
                if (gsmCellLocation == null || !lastCellLocation.equals(gsmCellLocation)) {
                    flushLastCell();
                }
            }

            final int networkType = telephonyManager.getNetworkType();
            if (logger.isDebugEnabled()) {
                logger.debug(encodedStrings[4] + networkType);
            }
            if (gsmCellLocation == null || isInvalidCell(gsmCellLocation, networkType)) {
                // no valid cell
                resetState();
                return;
            }

            // When the location is unchanged, only the signal and time are refreshed below, and
            // the neighbours are not re-read.
            if (lastCell == null || lastCellLocation == null
                    || lastCellLocation != null && !lastCellLocation.equals(gsmCellLocation))
            {
                // first cell or a different cell

                final Pair<Integer, Integer> mccAndMnc = parseNetworkOperator();
                // No usable MCC/MNC, so no identity can be built; the previous cell is flushed and
                // cleared.
                if (mccAndMnc == null) {
                    resetState();
                    return;
                }

                final CellIdentity currentCell =
                        buildCell(mccAndMnc.first, mccAndMnc.second, gsmCellLocation,
                                networkType);

                if (currentCell == null) {
                    resetState();
                    return;
                }

                // remember the current cell
                updateLastCell(currentCell, gsmCellLocation);

                neighbours = buildNeighbours(mccAndMnc.first, mccAndMnc.second);
            }

            // update signal strength
            lastSignal = convertSignalStrength(signalStrength, networkType);

            // Wall-clock time of the latest signal update; it becomes the timestamp of the
            // current-cell result.
            lastCellTime = System.currentTimeMillis();
            lastTimestamp = LogState.current();
            notifyUpdate();
        } catch (Throwable t) {
            logger.error(encodedStrings[2], t);
        }
    }

   private void updateLastCell(final CellIdentity cell, final GsmCellLocation cellLocation) {
        assert cellLocation != null && cell != null;

        this.lastCell = cell;
        this.lastCellLocation = cellLocation;

        logger.debug(encodedStrings[24] + lastCell);
    }

    /**
     * Removes every entry whose identity equals that of searched, using CellIdentity.equals. A
     * null list or a null result does nothing.
     */
    private void removeMatching(final CellScanResult searched, final List<CellScanResult> searchSpace) {
        if (searchSpace == null || searched == null) {
            return;
        }
        for (final ListIterator<CellScanResult> iter = searchSpace.listIterator();
                iter.hasNext();)
        {
            if (iter.next().getIdentity().equals(searched.getIdentity())) {
                iter.remove();
            }
        }
    }

    /**
     * Always false when the static lookup of the LTE constant failed, so every LTE branch is then
     * skipped.
     */
    private static boolean isLteNetworkType(final int type) {
        return lteNetworkType != null && lteNetworkType.intValue() == type;
    }

    /**
     * A cid and lac that are both 0 are always invalid. LTE needs only a known cid, while other
     * types need both, e.g. cid 5 with lac -1 is valid for LTE but invalid otherwise.
     */
    private static boolean isInvalidCell(final GsmCellLocation cellLocation, final int networkType) {

        if (cellLocation.getCid() == 0 && cellLocation.getLac() == 0) {
            return true;
        }

        if (isLteNetworkType(networkType)) {
            return cellLocation.getCid() == -1;
        } else {
            return cellLocation.getCid() == -1 || cellLocation.getLac() == -1;
        }
    }

    /**
     * The current cell is added on every drain without being cleared, so it is reported again
     * until it changes. The flushed entries are handed over and then removed.
     */
    @Override
    public synchronized void drainResults(final ArrayList<CellScanResult> results) {
        addLastCellTo(results);
        results.addAll(this.results);
        this.results.clear();
    }

    /**
     * Builds a fresh result from the current cell fields, then appends the live neighbour list
     * without copying it.
     */
    private synchronized void addLastCellTo(final ArrayList<CellScanResult> scans) {
        if (lastCell == null || lastSignal == null || lastTimestamp == null) {
            return;
        }
        final CellScanResult scanResult =
                new CellScanResult(lastCell, 0, lastSignal.intValue(), lastCellTime,
                        lastTimestamp);

        scans.add(scanResult);

        if (neighbours != null) {
            scans.addAll(neighbours);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean requestUpdate() {
        // Asks the platform to resend the cell location, which arrives through
        // onCellLocationChanged; this always returns true.
        CellLocation.requestLocationUpdate();
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void start()
            throws DataException {
        // Fails before any listening begins when the system service was unavailable.
        if (telephonyManager == null) {
            throw new DataException(encodedStrings[1]);
        }

        // The lock is released before the task is submitted, so startListening checks the listener
        // again under the lock to avoid registering twice.
        synchronized (this) {
            if (phoneStateListener != null) {
                return;
            }
        }

        try {
            // Blocks for at most five seconds; a timeout or any task failure is wrapped in
            // DataException, and an interrupt also restores the thread's interrupt flag.
            BackgroundHandler.submit(new StartTask(this)).get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DataException("", e);
        } catch (Throwable e) {
            throw new DataException("", e);
        }
    }

    /**
     * Registers for signal, cell-location and service-state events. Then, only if the permission
     * is granted, it invokes a no-argument TelephonyManager method found by name. Reflection
     * failures are only logged, so listening still proceeds.
     */
    final synchronized void startListening() {
        if (phoneStateListener == null) {

            phoneStateListener = new ScanListener(this);

            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                            | PhoneStateListener.LISTEN_CELL_LOCATION
                            | PhoneStateListener.LISTEN_SERVICE_STATE);

            if (context.checkCallingOrSelfPermission(encodedStrings[36]) == PackageManager.PERMISSION_GRANTED) {
                try {
                    final Method m = telephonyManager.getClass().getMethod(encodedStrings[41]);
                    if (!m.isAccessible()) {
                        m.setAccessible(true);
                    }
                    m.invoke(telephonyManager);
                    logger.debug(encodedStrings[40]);
                } catch (InvocationTargetException e) {
                    logger.debug(encodedStrings[39], e.getTargetException());
                } catch (Throwable e) {
                    logger.debug(encodedStrings[39], e);
                }
            } else {
                logger.debug(encodedStrings[38]);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void stop() {
        // Mirrors startListening: the reflective call is made only with the permission, and then
        // the listener is unregistered with LISTEN_NONE.
        if (phoneStateListener != null) {
            if (context.checkCallingOrSelfPermission(encodedStrings[36]) == PackageManager.PERMISSION_GRANTED) {
                try {
                    final Method m = telephonyManager.getClass().getMethod(encodedStrings[35]);
                    if (!m.isAccessible()) {
                        m.setAccessible(true);
                    }
                    m.invoke(telephonyManager);
                } catch (InvocationTargetException e) {
                    logger.debug(encodedStrings[37], e.getTargetException());
                } catch (Throwable e) {
                    logger.debug(encodedStrings[34], e);
                }
            }
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        // resetState runs after this clear, so the final cell and its neighbours are flushed into
        // results and stay there for the next drainResults.
        results.clear();
        resetState();
    }

    /** {@inheritDoc} */
    @Override
    public String getProviderName() {
        return encodedStrings[28];
    }

    /**
     * Builds a result from the current cell and replaces any pending entry with the same identity;
     * each neighbour is handled the same way. lastCell is kept, so the same cell can still be
     * reported by addLastCellTo.
     */
    private synchronized void flushLastCell() {
        if (lastCell == null || lastSignal == null || lastTimestamp == null) {
            logger.debug(encodedStrings[32]);
            return;
        }

        final CellScanResult lastResult =
                new CellScanResult(lastCell, 0, lastSignal, lastCellTime, lastTimestamp);

        removeMatching(lastResult, results);
        results.add(lastResult);

        if (neighbours != null) {
            for (final CellScanResult result : neighbours) {
                removeMatching(result, results);
            }
            results.addAll(neighbours);
            neighbours = null;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(encodedStrings[33] + results);
        }
    }

    /**
     * Flushes before clearing so the data of the ending cell reaches results instead of being
     * lost.
     */
    private synchronized void resetState() {
        logger.debug(encodedStrings[31]);
        flushLastCell();
        clearLastCell();
        lastSignal = null;
        lastCellTime = -1;
        lastTimestamp = null;
        neighbours = null;
    }

    /**
     * The first three characters are the MCC and the rest is the MNC, e.g. "310260" gives 310 and
     * 260, and "00101" gives 1 and 1 because leading zeros are lost. Strings shorter than four
     * characters, non-numeric parts, or 0 and 0 yield null.
     */
    private Pair<Integer, Integer> parseNetworkOperator() {
        final String networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator.length() < 4) {
            if (logger.isDebugEnabled()) {
                logger.debug(encodedStrings[19] + networkOperator);
            }
            return null;
        }
        int mcc;
        int mnc;
        try {
            mcc = Integer.valueOf(networkOperator.substring(0, 3)).intValue();
            mnc = Integer.valueOf(networkOperator.substring(3)).intValue();
        } catch (NumberFormatException e) {
            logger.error(encodedStrings[21] + networkOperator, e);
            return null;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(encodedStrings[23] + mcc + encodedStrings[20] + mnc);
        }
        if (mcc == 0 && mnc == 0) {
            logger.debug(encodedStrings[22]);
            return null;
        }
        return Pair.create(mcc, mnc);
    }

    private void clearLastCell() {
        lastCell = null;
        lastCellLocation = null;
    }

    /**
     * Package-level entry points that let the listener reach the private handlers.
     */
    static void dispatchSignalStrengths(final GsmScanner scanner, final SignalStrength signalStrength) {
        scanner.onSignalStrengthsChanged(signalStrength);
    }

    static void dispatchCellLocation(final GsmScanner scanner, final CellLocation cellLocation) {
        scanner.onCellLocationChanged(cellLocation);
    }

    static void dispatchServiceState(final GsmScanner scanner, final ServiceState serviceState) {
        scanner.onServiceStateChanged(serviceState);
    }

    /**
     * The explicit null initializers run before the static block because they come first in the
     * text; moving the block above them would reset the looked-up values to null.
     */
    private static Integer lteNetworkType = null;
    private static Method asuMethod = null;

    static {

        final Logger log = Logger.getLogger(GsmScanner.class);
        // Reads a static int constant of TelephonyManager by name; if the lookup fails,
        // lteNetworkType stays null.
        final String lteNetType = decode(toChars(""));
        try {
            lteNetworkType = Integer.valueOf(TelephonyManager.class
                    .getField(lteNetType).getInt(null));
        } catch (final Throwable t) {
            log.debug(decode(toChars("")));
        }

        // getDeclaredMethod finds only methods declared on SignalStrength itself; if both names
        // fail, asuMethod stays null and convertSignalStrength uses the GSM conversion.
        final String asuMethodName = decode(toChars(""));
        try {
            asuMethod = SignalStrength.class.getDeclaredMethod(asuMethodName);
        } catch (final Throwable t) {
            log.debug(decode(toChars("")));
            final String fallbackAsuMethodName = decode(toChars(""));
            try {
                asuMethod = SignalStrength.class.getDeclaredMethod(fallbackAsuMethodName);
            } catch (final Throwable t1) {
                log.debug(decode(toChars("")));
            }
        }
    }

    @Override
    public String toString() {
        // Returns the same decoded provider name as getProviderName.
        return getProviderName();
    }

    /**
     * Each character is XORed with one of five constants chosen by its index modulo 5. The result
     * is written back into the given array, so the caller's array is changed, and the string is
     * interned.
     */
    private static String decode(final char[] data) {
        final int len = data.length;
        int i = 0;
        char[] out;
        if (len <= i) {
            out = data;
        } else {
            out = data ;
            do {
                final char c = data[i];
                int k;
                switch (i % 5) {
                    case 0:
                        k = 0x47;
                        break;
                    case 1:
                        k = 0x1e;
                        break;
                    case 2:
                        k = 0x0f;
                        break;
                    case 3:
                        k = 0x28;
                        break;
                    default:
                        k = 0x71;
                }
                out[i] = (char) (c ^ k);
                i++;
            } while (len > i);
        }

        return new String(out).intern();
    }

    /**
     * Returns the characters of the string; only a one-character string has that character XORed
     * with 0x71 before decode sees it.
     */
    private static char[] toChars(final String ptr) {
        final char[] cs = ptr.toCharArray();
        if (cs.length == 0) {
            return cs;
        }
        if (cs.length < 2) {
            cs[0] = (char) (cs[0] ^ 0x71);
        }
        return cs;
    }
}
