package kd.tsc.recru.business.domain.edu.resume;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 校招简历服务：优化简历查询
 */
public class ResumeService {
    /**
     * 查询优化后的简历
     */
    public static List<Map<String, String>> getOptimizedResumeList(Integer pageNo, Integer pageSize) {
        throw new KDBizException("GAP K");
    }
}
