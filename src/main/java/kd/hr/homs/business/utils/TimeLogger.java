/*
 * Logs elapsed wall-clock time. start() records a base time, each check() logs the time since the
 * previous check or since start, and end() logs the total since start. start() must be called
 * first; otherwise both fields are zero and the logged costs run from the epoch.
 */
package kd.hr.homs.business.utils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TimeLogger {
    private static final Log LOGGER = LogFactory.getLog(
            TimeLogger.class);
    private long start;
    private long last;

    private TimeLogger() {
    }

    public static TimeLogger create() {
        return new TimeLogger();
    }

    public void start() {
        LOGGER.info("TimeCounter_start");
        this.start = System.currentTimeMillis();
        this.last = this.start;
    }

    public void check(String message) {
        long curLast = System.currentTimeMillis();
        LOGGER.info(message + getCostMessage(curLast - this.last));
        // Moving last forward makes each check measure only its own interval; for example, checks
        // at 100 ms and 250 ms after start log 100 and 150.
        this.last = curLast;
    }


    public void end() {
        LOGGER.info("TimeCounter_end" + getCostMessage(System.currentTimeMillis() - this.start));
    }

    private static String getCostMessage(long cost) {
        return String.format(" cost: %sms", cost);
    }
}
