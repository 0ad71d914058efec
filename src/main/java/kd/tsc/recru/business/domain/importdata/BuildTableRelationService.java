package kd.tsc.recru.business.domain.importdata;

import java.util.List;

import kd.bos.exception.KDBizException;

/**
 * 数据源关系构建服务：构建人才相关数据表之间的关联
 */
public class BuildTableRelationService {
    /**
     * 构建表关系，返回更新信息
     */
    public List<String> buildTableRelation() {
        throw new KDBizException("GAP C");
    }
}
