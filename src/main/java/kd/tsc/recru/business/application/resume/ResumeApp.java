package kd.tsc.recru.business.application.resume;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.tsc.recru.business.application.resume.bean.ResumeResponseVo;

/**
 * 简历应用服务：简历上传、解析、人才画像生成和查询
 */
public class ResumeApp {
    /**
     * 上传简历文件，返回 success 和 data（简历库ID -> 文件名）
     */
    public Map<String, Object> uploadResumes(List<OpenApiFile> files, Map<String, Object> params) {
        throw new KDBizException("GAP D");
    }

    /**
     * 识别并解析简历，successData 为解析成功的简历
     */
    public Map<String, Map<Long, String>> parseResumeByOcr(List<Long> resumeIds) {
        throw new KDBizException("GAP D");
    }

    /**
     * 根据简历生成人才画像
     */
    public Map<String, Object> generateTalentProfile(List<Long> resumeIds, Map<String, Object> params) {
        throw new KDBizException("GAP D");
    }

    /**
     * 当前用户已解析的简历数
     */
    public int getUploadResumeNumByUser() {
        throw new KDBizException("GAP D");
    }

    /**
     * 用户发布职位下的简历数
     */
    public Integer getResumeCountByPositionUserId(long userId) {
        throw new KDBizException("GAP D");
    }

    /**
     * 用户可邀约面试的简历列表
     */
    public List<Map<String, Object>> getResumeListForInterview(long userId) {
        throw new KDBizException("GAP D");
    }

    /**
     * 上传文本简历（新增或更新）
     */
    public ResumeResponseVo uploadTextResume(String name,
                                             String cellPhone,
                                             String email,
                                             String resumeText,
                                             Long resumeChannelId,
                                             Long distributeChannelId,
                                             String otherParam,
                                             long resumeId,
                                             Boolean isAddNew) {
        throw new KDBizException("GAP D");
    }

    /**
     * 上传简历共享文件，返回文件存储路径
     */
    public String uploadSharedFile(long resumeId, OpenApiFile file) {
        throw new KDBizException("GAP D");
    }
}
