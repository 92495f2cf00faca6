/*
 * Turns a rule's stored condition JSON into a readable, space-separated sentence. The newest
 * condition value is extracted and deserialized into named conditions plus an ordered list of
 * expressions that refer to them by name. Each expression is rendered in turn as optional left
 * bracket, parameter, operator and value, optional right bracket, and a localized and/or
 * connector. replaceOptList and isReplaceOpt pick the operators whose value is substituted into
 * the operator name instead of being appended after it.
 */
package kd.hr.homs.business.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleUtil;
import kd.bos.lang.Lang;
import kd.hr.hbp.common.util.HRStringUtils;

public class RulePreviewUtil {

    /**
     * Holds the string values of operators rendered by substituting into their display name. It is
     * filled once in the static block and only read afterwards.
     */
    static List<String> replaceOptList = new ArrayList<>(10);

    // 规则条件预览 - 替换操作符（模板）
    static {
        replaceOptList.add(RuleOperatorEnum.IN.getValue());
        replaceOptList.add(RuleOperatorEnum.NOT_IN.getValue());
        replaceOptList.add(RuleOperatorEnum.IS_OR_IS_SUB.getValue());
        replaceOptList.add(RuleOperatorEnum.STARTS_WITH.getValue());
        replaceOptList.add(RuleOperatorEnum.ENDS_WITH.getValue());
    }

    public static String getConditionPreviewStr(String conditions) {
        if(StringUtils.isEmpty(conditions)){
            return "";
        }

        // An empty input, or an empty result after extraction, returns "" before any JSON parsing.
        conditions = RuleUtil.getNewestConditionValue(conditions);

        if(StringUtils.isEmpty(conditions)){
            return "";
        }

        RuleConditionInfo conditionInfo = SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();
        List<ConditionExpressInfo> conditionExpressList = conditionInfo.getConditionExpressList();

        StringBuilder previewSb = new StringBuilder();

        // Conditions are keyed by name for lookup by each expression; duplicate names make toMap
        // throw IllegalStateException.
        Map<String, ConditionInfo> conditionInfoMap = conditionList.stream().collect(Collectors.toMap(ConditionInfo::getName, condition -> condition));
        if (!conditionExpressList.isEmpty()) {
            ConditionExpressInfo lastInfo = conditionExpressList.get(conditionExpressList.size() - 1);
            // Clearing the last expression's connector keeps the sentence from ending in a
            // dangling "and" or "or". This changes only the freshly deserialized object.
            lastInfo.setLogical("");
        }
        conditionExpressList.forEach(conditionExpressInfo -> {

            String leftBracket = conditionExpressInfo.getLeftBracket();
            if (HRStringUtils.isNotEmpty(leftBracket)) {
                previewSb.append(leftBracket).append(' ');
            }

            // 查找条件
            String rightBracket;
            // Every expression must name an existing condition, since the looked-up info is used
            // without a null check.
            ConditionInfo info = conditionInfoMap.get(conditionExpressInfo.getName());

            previewSb.append(info.getDisplayParam()).append(' ');

            // In the template branch, each "/" in the operator name becomes the localized "or is"
            // phrase and "..." becomes the display value, so the value is not appended a second
            // time.
            if (isReplaceOpt(info.getOperators())) {
                // 替换枚举名（存在占位符）
                String operatorName = RuleOperatorEnum.getEnum(info.getOperators()).getName()
                        .replace("/", ResManager.loadKDString("或者是", "RulePreviewUtil_3", "hrmp-brm-business", new Object[0]))
                        .replace("...", info.getDisplayValue());
                previewSb.append(operatorName).append(' ');

            }else{
                previewSb.append(RuleOperatorEnum.getEnum(info.getOperators()).getName()).append(' ');
                // rightBracket briefly holds the display value here and is reassigned to the real
                // bracket below.
                rightBracket = info.getDisplayValue();

                if (HRStringUtils.isNotEmpty(rightBracket)) {
                    previewSb.append(rightBracket).append(' ');
                }
            }

            rightBracket = conditionExpressInfo.getRightBracket();
            if (HRStringUtils.isNotEmpty(rightBracket)) {
                previewSb.append(rightBracket).append(' ');
            }

            String logical = conditionExpressInfo.getLogical();
            if (HRStringUtils.isNotEmpty(logical)) {
                // getLogicLocaleStr trims the connector; "and" gives the localized "and" text, and
                // any other value gives the localized "or" text.
                previewSb.append(getLogicLocaleStr(logical)).append(' ');
            }
        });
        // Every piece is followed by a space, so a non-empty preview ends with a trailing space.
        return previewSb.toString();
    }

    /**
     * 是否为替换模板的操作符（仅中文环境）
     */
    private static boolean isReplaceOpt(String opt) {
        // Substitution applies only under simplified or traditional Chinese. In other languages
        // these operators take the plain branch, printing the name and then the value.
        return (Lang.zh_CN.equals(Lang.get()) || Lang.zh_TW.equals(Lang.get())) && replaceOptList.contains(opt);
    }

    private static String getLogicLocaleStr(String logic) {
        return HRStringUtils.equals(logic.trim(), "and")
                ? ResManager.loadKDString("并且", "RulePreviewUtil_1", "hrmp-brm-business", new Object[0])
                : ResManager.loadKDString("或者", "RulePreviewUtil_2", "hrmp-brm-business", new Object[0]);
    }
}
