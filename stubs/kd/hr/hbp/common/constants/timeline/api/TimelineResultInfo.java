/* Stand-in for the HR base platform's TimelineResultInfo: what a timeline call did; nothing of it is read here. */
package kd.hr.hbp.common.constants.timeline.api;

public class TimelineResultInfo {
}
