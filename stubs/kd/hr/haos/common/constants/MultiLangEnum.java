/* Stand-in for the admin-org app's MultiLangEnum: the display name of a language code; an unknown code is shown as it is. */
package kd.hr.haos.common.constants;

public enum MultiLangEnum {
    ZH_CN("zh_CN", "中文"),
    EN_US("en_US", "英文"),
    ZH_TW("zh_TW", "繁体中文");

    private final String code;
    private final String name;

    MultiLangEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public static String getName(String code) {
        for (MultiLangEnum lang : values()) {
            if (lang.code.equals(code)) {
                return lang.name;
            }
        }
        return code;
    }
}
