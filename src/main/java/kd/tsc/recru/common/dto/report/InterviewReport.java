package kd.tsc.recru.common.dto.report;

import java.io.Serializable;

/**
 * 面试报告：在线面试结束后展示给面试官的报告数据
 */
public class InterviewReport implements Serializable {

    private static final long serialVersionUID = 1873302649917258361L;

    /**
     * 面试管理ID
     */
    private String interviewId;

    /**
     * 候选人姓名
     */
    private String candidateName;

    /**
     * 面试岗位名称
     */
    private String positionName;

    /**
     * 综合得分
     */
    private String score;

    /**
     * 面试评价
     */
    private String summary;

    /**
     * 面试视频地址
     */
    private String videoUrl;

    public String getInterviewId() {
        return interviewId;
    }

    public void setInterviewId(String interviewId) {
        this.interviewId = interviewId;
    }

    public String getCandidateName() {
        return candidateName;
    }

    public void setCandidateName(String candidateName) {
        this.candidateName = candidateName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
