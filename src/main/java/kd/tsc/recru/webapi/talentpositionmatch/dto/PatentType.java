/*
 * Maps each patent kind to a display name and a one-letter code from A to E.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

public enum PatentType {
    INVENTION_PATENT("发明专利", "A"),
    PRACTICAL_PATENT("实用新型专利", "B"),
    APPEARANCE_PATENT("外观专利", "C"),
    INTERNATIONAL_PATENT("国际专利", "D"),
    OTHER_PATENT("其他专利", "E");

    private String name;

    private String value;

    PatentType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }


    /**
     * Scans the values in declaration order for a matching code. Any other input, null included,
     * falls back to OTHER_PATENT, so "B" gives PRACTICAL_PATENT while "Z" gives the same result as
     * "E".
     */
    public static PatentType getByValue(String value) {
        for (PatentType patentType : PatentType.values()) {
            if (patentType.getValue().equals(value)) {
                return patentType;
            }
        }
        return OTHER_PATENT;
    }
}
