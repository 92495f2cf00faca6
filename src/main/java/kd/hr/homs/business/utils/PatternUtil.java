/*
 * Provides two static string checks: whether a name contains a run of the special separator
 * characters, and whether a property key looks like an extension field. The separator pattern, ISV
 * id and ISV name are all built once when the class loads, so the ISV lookup and its log line
 * happen a single time.
 */
package kd.hr.homs.business.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.entity.ISVInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.ISVServiceHelper;

public class PatternUtil {

    private static final Log logger = LogFactory.getLog(PatternUtil.class);

    private static final char[] SPECIAL_SEPARATORS = { '!', '_', '\\' };
    private static final Pattern SPECIAL_SEPARATORS_REGEX;
    public static final String ISV_ID;

    public static final String ISV_NAME;

    static {
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < SPECIAL_SEPARATORS.length; i++) {
            // Each separator is escaped and followed by "+", and the alternatives are joined with
            // "|", so the pattern matches a run of any one of the three characters.
            stringBuffer.append("\\").append(SPECIAL_SEPARATORS[i]).append("+");
            if (i < SPECIAL_SEPARATORS.length - 1) {
                stringBuffer.append("|");
            }
        }
        SPECIAL_SEPARATORS_REGEX = Pattern.compile(stringBuffer.toString());
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        ISV_ID = isvInfo.getId();
        ISV_NAME = isvInfo.getName();
        logger.info("do isExProperty,the isv is {} {}", ISV_ID, ISV_NAME);

    }

    public static boolean valideName(String orgName) {
        Matcher matcher = SPECIAL_SEPARATORS_REGEX.matcher(orgName);
        // find() succeeds on any occurrence anywhere in the string, so "a__b" or "x!" return true;
        // a null name throws NullPointerException.
        return matcher.find();
    }

    public static boolean isExProperty(String property) {
        if (property == null) {
            return false;
        }
        // A key qualifies if it ends in "_ext" or contains the ISV id or ISV name followed by an
        // underscore; with an ISV id of "abc", both "abc_field" and "name_ext" return true.
        return property.endsWith("_ext") || property.contains(ISV_ID + "_") || property.contains(ISV_NAME + "_");
    }

}
