/*
 * Stand-in for the host system's class kd.isc.base.model.openapi.ThroughputCountOpenApi, on the
 * test and example classpath only. It adds up the throughput figures it receives: the number for
 * a long, the length for a String, the byte count for a byte[].
 */
package kd.isc.base.model.openapi;

import java.util.concurrent.atomic.AtomicLong;

public class ThroughputCountOpenApi {

    private static final AtomicLong RECEIVE_TOTAL = new AtomicLong();

    private static final AtomicLong PUSH_TOTAL = new AtomicLong();

    public static void doCaculateReceivehandcapacity(long count) {
        RECEIVE_TOTAL.addAndGet(count);
    }

    public static void doCaculateReceivehandcapacity(String data) {
        RECEIVE_TOTAL.addAndGet(data.length());
    }

    public static void doCaculateReceivehandcapacity(byte[] data) {
        RECEIVE_TOTAL.addAndGet(data.length);
    }

    public static void doCaculatePushhandcapacity(long count) {
        PUSH_TOTAL.addAndGet(count);
    }

    public static void doCaculatePushhandcapacity(String data) {
        PUSH_TOTAL.addAndGet(data.length());
    }

    public static void doCaculatePushhandcapacity(byte[] data) {
        PUSH_TOTAL.addAndGet(data.length);
    }

    public static long getReceiveTotal() {
        return RECEIVE_TOTAL.get();
    }

    public static long getPushTotal() {
        return PUSH_TOTAL.get();
    }
}
