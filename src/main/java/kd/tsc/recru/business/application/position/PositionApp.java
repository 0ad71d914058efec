package kd.tsc.recru.business.application.position;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.OpenApiFile;

/**
 * 职位应用服务：职位文件解析、文本新增和统计
 */
public class PositionApp {
    /**
     * 上传JD文件并识别解析，返回 success、data（JSONObject）、errMsg
     */
    public static Map<String, Object> uploadFileAndParseByOcr(OpenApiFile file, String promptNumber) {
        throw new KDBizException("GAP E");
    }

    /**
     * 按文本新增职位
     */
    public Map<String, Object> addPositionByTextPosition(String positionName,
                                                         String salary,
                                                         String workaddress,
                                                         String anoposrequirement,
                                                         String education,
                                                         String positionDesc,
                                                         String workexperience) {
        throw new KDBizException("GAP E");
    }

    /**
     * 按文本批量新增职位
     */
    public void addPositionsByTextPosition(List<Map<String, Object>> positionTexts) {
        throw new KDBizException("GAP E");
    }

    /**
     * 当前用户已解析的职位文件数
     */
    public int getUploadPositionNumByUser() {
        throw new KDBizException("GAP E");
    }

    /**
     * 解析职位文件
     */
    public Map<String, Object> parsePositionFile(OpenApiFile file) {
        throw new KDBizException("GAP E");
    }

    /**
     * 用户的职位数
     */
    public Integer getPositionCountByUserId(long userId) {
        throw new KDBizException("GAP E");
    }
}
