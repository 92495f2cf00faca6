/* Stand-in for the HR base platform's HRBaseConstants: the platform's shared constants, of which this project reads none. */
package kd.hr.hbp.common.constants;

public interface HRBaseConstants {
}
