/*
 * Stand-in for the host platform's RuleOperatorEnum: the operators of a rule condition, each with
 * its stored value and its name in Chinese and English. A Chinese name may hold "..." where the
 * value goes and "/" between alternatives.
 */
package kd.bos.ext.hr.ruleengine.enums;

import kd.bos.lang.Lang;

public enum RuleOperatorEnum {
    EQUAL("==", "等于", "equals"),
    NOT_EQUAL("!=", "不等于", "not equals"),
    GREATER(">", "大于", "greater than"),
    GREATER_EQUAL(">=", "大于等于", "at least"),
    LESS("<", "小于", "less than"),
    LESS_EQUAL("<=", "小于等于", "at most"),
    IN("in", "在...之中", "in"),
    NOT_IN("not in", "不在...之中", "not in"),
    IS_OR_IS_SUB("isOrIsSub", "是.../其下级", "is or is under"),
    STARTS_WITH("startsWith", "以...开头", "starts with"),
    ENDS_WITH("endsWith", "以...结尾", "ends with");

    private final String value;
    private final String chineseName;
    private final String englishName;

    RuleOperatorEnum(String value, String chineseName, String englishName) {
        this.value = value;
        this.chineseName = chineseName;
        this.englishName = englishName;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return Lang.zh_CN.equals(Lang.get()) || Lang.zh_TW.equals(Lang.get()) ? chineseName : englishName;
    }

    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        throw new IllegalArgumentException("Unknown rule operator " + value);
    }
}
