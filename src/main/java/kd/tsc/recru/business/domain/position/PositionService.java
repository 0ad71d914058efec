package kd.tsc.recru.business.domain.position;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 职位领域服务：职位查询、发布、关闭、编辑和删除
 */
public class PositionService {
    /**
     * 把带编号的条目文本拆成逐条的文本，结尾带一个分隔符
     */
    public static String splitNumberedItems(String text) {
        throw new KDBizException("GAP B");
    }

    /**
     * 获取职位信息
     */
    public Map<String, Object> getPosition(String positionId) {
        throw new KDBizException("GAP E");
    }

    /**
     * 获取职位文本信息
     */
    public Map<String, Object> getPositionText(String positionId) {
        throw new KDBizException("GAP E");
    }

    /**
     * 获取用户的职位列表
     */
    public List<Map<String, Object>> getPositionList(long userId) {
        throw new KDBizException("GAP E");
    }

    /**
     * 关闭职位
     */
    public CustomApiResult<Void> closePosition(long positionId) {
        throw new KDBizException("GAP E");
    }

    /**
     * 发布职位
     */
    public CustomApiResult<Void> publishPosition(long positionId) {
        throw new KDBizException("GAP E");
    }

    /**
     * 编辑职位
     */
    public CustomApiResult<Void> editPosition(long positionId,
                                              String positionName,
                                              String salary,
                                              String workaddress,
                                              String anoposrequirement,
                                              String education,
                                              String positionDesc,
                                              String workexperience) {
        throw new KDBizException("GAP E");
    }

    /**
     * 删除职位
     */
    public boolean deletePosition(long positionId) {
        throw new KDBizException("GAP E");
    }
}
