/*
 * Education levels, each with a single-letter code and a display name; getEnum maps a code back to
 * its level.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

/**
 * 学历
 */
public enum EduQualification {
    PHD("E", "博士研究生"),
    MASTER("D", "硕士研究生"),
    BACHELOR("C", "本科"),
    JUNIOR_COLLEGE("B", "专科"),
    HIGH_SCHOOL("A", "高中"),
    OTHER("F", "其他");

    private String value;
    private String name;

    /**
     * Both fields are set only here and have no setters, so each constant's code and name are
     * fixed.
     */
    EduQualification(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order and compares codes by equals. For example, "C"
     * returns BACHELOR. An unknown code, null or "F" all return OTHER, so this method never
     * returns null.
     */
    public static EduQualification getEnum(String value) {
        for (EduQualification e : EduQualification.values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return OTHER;
    }
}
