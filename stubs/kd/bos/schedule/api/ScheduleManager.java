/* Stand-in for the host platform's ScheduleManager: enables and disables schedules by id. */
package kd.bos.schedule.api;

public interface ScheduleManager {
    void disableSchedule(String scheduleId);
}
