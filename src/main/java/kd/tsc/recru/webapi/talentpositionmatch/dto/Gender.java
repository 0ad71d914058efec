/*
 * Maps the gender codes "1", "2" and "0" to constants with display names, with a lookup that falls
 * back to UNKNOWN.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

/**
 * 性别
 */
public enum Gender {
    MALE("1", "男"),
    FEMALE("2", "女"),
    UNKNOWN("0", "未知");

    private String value;
    private String name;

    Gender(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * 按编码查找性别，未知编码（含null）返回UNKNOWN，不会返回null
     */
    public static Gender getByValue(String value) {
        for (Gender gender : Gender.values()) {
            // Calling equals on the constant's value makes a null argument fail the test instead
            // of throwing, so getByValue(null) and getByValue("9") both end at UNKNOWN.
            if (gender.getValue().equals(value)) {
                return gender;
            }
        }
        return UNKNOWN;
    }
}
