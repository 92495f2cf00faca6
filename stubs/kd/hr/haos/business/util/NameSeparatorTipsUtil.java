/* Stand-in for the admin-org app's NameSeparatorTipsUtil: the text listing the separators an org name may not hold, those the project's PatternUtil.valideName finds. */
package kd.hr.haos.business.util;

public class NameSeparatorTipsUtil {

    public String getAllSeparator() {
        return "“!”、“_”、“\\”";
    }
}
