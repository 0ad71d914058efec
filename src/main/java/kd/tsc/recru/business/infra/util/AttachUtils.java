package kd.tsc.recru.business.infra.util;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.OpenApiFile;

/**
 * 附件工具：上传文件校验
 */
public class AttachUtils {
    /**
     * 校验文件是否为空，result 为 true 表示有空文件，emptyFileNames 为空文件名列表
     */
    public static Map<String, Object> checkFilesIsEmpty(List<OpenApiFile> files) {
        throw new KDBizException("GAP K");
    }
}
