/*
 * Checks uploaded OpenApiFile items for missing or zero-length content and reports them in a map
 * under the keys result and emptyFileNames.
 */
package kd.tsc.recru.business.infra.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.result.OpenApiFile;

/**
 * 附件工具：上传文件校验
 */
public class AttachUtils {
    /**
     * 校验文件是否为空，result 为 true 表示有空文件（未上传或内容为空），emptyFileNames 为空文件名列表
     */
    public static Map<String, Object> checkFilesIsEmpty(List<OpenApiFile> files) {
        List<String> emptyFileNames = new ArrayList<>();
        for (OpenApiFile file : files) {
            if (file == null || file.getFileData() == null || file.getFileData().length == 0) {
                // A null file or null name is recorded as "", so the list still has one entry per
                // empty file; e.g. two empty files give result true and two names.
                emptyFileNames.add(file == null || file.getFileName() == null ? "" : file.getFileName());
            }
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("result", !emptyFileNames.isEmpty());
        result.put("emptyFileNames", emptyFileNames);
        return result;
    }
}
