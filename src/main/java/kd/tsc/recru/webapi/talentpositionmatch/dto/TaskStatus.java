/*
 * Lists the four states shared by main tasks and subtasks in person-position matching. Each has a
 * one-letter code from "A" to "D" and a display name, and there is no reverse lookup.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

/**
 * 人岗匹配任务（主任务、子任务）状态
 */
public enum TaskStatus {
    NOT_STARTED("A", "未开始"),
    IN_PROGRESS("B", "进行中"),
    COMPLETED("C", "已完成"),
    FAILED("D", "失败");

    private String value;
    private String name;

    TaskStatus(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
