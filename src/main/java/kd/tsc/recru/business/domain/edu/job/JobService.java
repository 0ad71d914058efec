package kd.tsc.recru.business.domain.edu.job;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 校招岗位服务：岗位列表和详情
 */
public class JobService {
    /**
     * 获取岗位列表
     */
    public List<Map<String, Object>> getJobList() {
        throw new KDBizException("GAP K");
    }

    /**
     * 获取岗位详情
     */
    public Map<String, Object> getJob(long jobId) {
        throw new KDBizException("GAP K");
    }
}
