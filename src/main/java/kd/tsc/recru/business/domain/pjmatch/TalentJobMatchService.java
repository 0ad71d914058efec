package kd.tsc.recru.business.domain.pjmatch;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 人岗匹配领域服务：岗位技能与知识的画像抽取
 */
public class TalentJobMatchService {
    /**
     * 抽取岗位的技能与知识，写入岗位画像（recru_custom_occ_profile）
     */
    public void invokeSkillExtractionWorkflow(String positionName, Map<String, Object> inputParams) {
        throw new KDBizException("GAP B");
    }
}
