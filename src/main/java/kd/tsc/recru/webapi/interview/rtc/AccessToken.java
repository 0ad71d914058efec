/*
 * Builds a signed RTC room token. The constructor fixes the app, room, user, issue time and a
 * random nonce. ExpireTime and AddPrivilege then fill in the token expiry and per-privilege
 * expiry. Serialize writes all of it as JSON and signs those exact bytes with HMAC-SHA256 under
 * the app key. Configure the token before serializing, since Serialize reads the current fields
 * each time.
 */
package kd.tsc.recru.webapi.interview.rtc;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;

/**
 * RTC访问令牌：携带应用、房间、用户、过期时间和权限，用应用key签名后交给客户端进入音视频房间。
 * 令牌文本：版本号 + "." + Base64URL(载荷JSON) + "." + Base64URL(HMAC-SHA256(应用key, 载荷JSON))，
 * 载荷JSON：appId、roomId、userId、nonce、issuedAt、expireAt（秒，0 不过期）、privileges（权限名 -> 过期时间戳）。
 */
public class AccessToken {

    /**
     * 令牌格式版本
     */
    private static final String VERSION = "001";

    private static final SecureRandom RANDOM = new SecureRandom();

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

    private final long issuedAt;

    private final int nonce;

    /**
     * This field is not final and not set by the constructor, so it stays 0 unless ExpireTime is
     * called.
     */
    private long expireAt;

    /**
     * The LinkedHashMap keeps insertion order, so the privileges object serializes in a stable
     * order. Re-adding a privilege replaces its time but keeps its first position.
     */
    private final Map<String, Long> privileges = new LinkedHashMap<>();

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
        this.issuedAt = Utils.getTimestamp();
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so the nonce is never negative.
        this.nonce = RANDOM.nextInt(Integer.MAX_VALUE);
    }

    /**
     * 设置令牌过期时间
     *
     * @param expireTime 过期时间戳（秒）
     */
    public void ExpireTime(long expireTime) {
        this.expireAt = expireTime;
    }

    /**
     * 添加房间权限
     *
     * @param privilege  权限
     * @param expireTime 权限过期时间戳（秒），0 表示不过期
     */
    public void AddPrivilege(Privileges privilege, long expireTime) {
        privileges.put(privilege.name(), expireTime);
    }

    /**
     * 生成签名后的令牌字符串
     *
     * @return 令牌
     */
    public String Serialize() {
        // Insertion order here fixes the JSON key order, and the signature covers exactly these
        // bytes. A verifier must therefore HMAC the decoded payload bytes rather than re-serialize
        // the fields.
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("appId", appId);
        payload.put("roomId", roomId);
        payload.put("userId", userId);
        payload.put("nonce", nonce);
        payload.put("issuedAt", issuedAt);
        payload.put("expireAt", expireAt);
        payload.put("privileges", privileges);
        byte[] content = JSON.toJSONString(payload).getBytes(StandardCharsets.UTF_8);
        // The URL-safe alphabet without padding keeps '=', '+' and '/' out of the token; the
        // 32-byte HMAC encodes to 43 characters.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return VERSION + "." + encoder.encodeToString(content) + "." + encoder.encodeToString(sign(content));
    }

    private byte[] sign(byte[] content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(content);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures are rethrown as the platform's unchecked business exception.
            throw new KDBizException("RTC token sign error: " + e.getMessage());
        }
    }
}
