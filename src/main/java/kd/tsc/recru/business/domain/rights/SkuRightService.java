package kd.tsc.recru.business.domain.rights;

/**
 * SKU权益服务：对接计费后台
 */
public class SkuRightService {
}
