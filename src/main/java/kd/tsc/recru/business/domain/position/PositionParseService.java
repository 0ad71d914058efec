package kd.tsc.recru.business.domain.position;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 职位解析记录服务
 */
public class PositionParseService {
    /**
     * 当前用户的职位解析次数
     */
    public static int getPositionParseCountByUser() {
        throw new KDBizException("GAP E");
    }

    /**
     * 获取职位的解析记录
     */
    public static Map<String, Object> getInfoByPositionId(long positionId) {
        throw new KDBizException("GAP E");
    }
}
