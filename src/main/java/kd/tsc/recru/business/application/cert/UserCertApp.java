package kd.tsc.recru.business.application.cert;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 用户许可应用服务：校验当前用户的智能招聘许可
 */
public class UserCertApp {
    /**
     * 校验当前用户的智能招聘许可
     */
    public static Map<String, Object> checkUserAiRecruitCert() {
        throw new KDBizException("GAP C");
    }
}
