package kd.tsc.recru.webapi.interview.rtc;

import kd.bos.exception.KDBizException;

/**
 * RTC访问令牌：携带应用、房间、用户、过期时间和权限，用应用key签名后交给客户端进入音视频房间
 */
public class AccessToken {

    /**
     * 房间权限
     */
    public enum Privileges {
        /**
         * 订阅音视频流
         */
        PrivSubscribeStream,
        /**
         * 发布音视频流
         */
        PrivPublishStream
    }

    private final String appId;

    private final String appKey;

    private final String roomId;

    private final String userId;

    /**
     * 构造
     *
     * @param appId  RTC应用ID
     * @param appKey RTC应用key，用于签名
     * @param roomId 房间ID
     * @param userId 用户ID
     */
    public AccessToken(String appId, String appKey, String roomId, String userId) {
        this.appId = appId;
        this.appKey = appKey;
        this.roomId = roomId;
        this.userId = userId;
    }

    /**
     * 设置令牌过期时间
     *
     * @param expireTime 过期时间戳（秒）
     */
    public void ExpireTime(long expireTime) {
        throw new KDBizException("GAP C");
    }

    /**
     * 添加房间权限
     *
     * @param privilege  权限
     * @param expireTime 权限过期时间戳（秒），0 表示不过期
     */
    public void AddPrivilege(Privileges privilege, long expireTime) {
        throw new KDBizException("GAP C");
    }

    /**
     * 生成签名后的令牌字符串
     *
     * @return 令牌
     */
    public String Serialize() {
        throw new KDBizException("GAP C");
    }
}
