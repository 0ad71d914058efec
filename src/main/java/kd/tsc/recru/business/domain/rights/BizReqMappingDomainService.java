package kd.tsc.recru.business.domain.rights;

/**
 * 业务请求与权益映射领域服务
 */
public class BizReqMappingDomainService {
}
