package kd.tsc.recru.business.application.edu.resume;

import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.OpenApiFile;

/**
 * 校招简历应用服务：简历上传解析和查询
 */
public class ResumeApp {
    /**
     * 上传并解析简历，返回 success、data、errMsg
     */
    public Map<String, Object> uploadAndParseResume(OpenApiFile file, String fileName) {
        throw new KDBizException("GAP K");
    }

    /**
     * 根据ID查询简历信息
     */
    public Map<String, String> findResumeById(long resumeId) {
        throw new KDBizException("GAP K");
    }
}
