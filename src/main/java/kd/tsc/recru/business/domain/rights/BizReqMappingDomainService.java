/*
 * Maps a business type string to a right code, falling back to the talent right.
 */
package kd.tsc.recru.business.domain.rights;

import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 业务请求与权益映射领域服务
 */
public class BizReqMappingDomainService {
    /**
     * 人才（简历）权益编码
     */
    public static final String TALENT_RIGHT_CODE = "recru_talent";

    /**
     * 业务类型对应的权益编码，未指定业务类型时为人才权益
     */
    public String getRightCode(String bizType) {
        // A blank or whitespace-only bizType gives recru_talent; any other value is returned
        // unchanged.
        return HRStringUtils.isBlank(bizType) ? TALENT_RIGHT_CODE : bizType;
    }
}
