package kd.tsc.recru.business.domain.rights;

/**
 * 权益使用记录领域服务
 */
public class RightRecordDomainService {
}
