/*
 * Carries the report shown to an interviewer after an online interview: who was interviewed for
 * which position, the score, written assessment, strengths, weaknesses, hiring advice, video link,
 * interview time and the question-and-answer log. Every scalar field is a string, including score
 * and time, so any numeric or date handling happens where values are set or read. The class only
 * stores what its setters receive.
 */
package kd.tsc.recru.common.dto.report;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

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
     * 优势
     */
    private String strengths;

    /**
     * 不足
     */
    private String weaknesses;

    /**
     * 录用建议
     */
    private String suggestion;

    /**
     * 面试视频地址
     */
    private String videoUrl;

    /**
     * 面试时间
     */
    private String interviewTime;

    /**
     * 面试问答记录：seq、question、answer
     */
    private List<Map<String, Object>> qaList;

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

    /**
     * The score is kept as text, so callers must parse it before comparing or sorting; sorting the
     * strings would place "10" before "9".
     */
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

    public String getStrengths() {
        return strengths;
    }

    public void setStrengths(String strengths) {
        this.strengths = strengths;
    }

    public String getWeaknesses() {
        return weaknesses;
    }

    public void setWeaknesses(String weaknesses) {
        this.weaknesses = weaknesses;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getInterviewTime() {
        return interviewTime;
    }

    public void setInterviewTime(String interviewTime) {
        this.interviewTime = interviewTime;
    }

    /**
     * Each entry is a map expected to hold seq, question and answer keys. Values are Objects, so
     * readers must cast them, and ordering by seq is not enforced here.
     */
    public List<Map<String, Object>> getQaList() {
        return qaList;
    }

    public void setQaList(List<Map<String, Object>> qaList) {
        this.qaList = qaList;
    }
}
