package kd.tsc.recru.business.application.edu.job;

import kd.bos.exception.KDBizException;

/**
 * 校招岗位应用服务
 */
public class JobApp {
    /**
     * 获取岗位原始文本
     */
    public String getJobRawTextById(long jobId) {
        throw new KDBizException("GAP K");
    }
}
