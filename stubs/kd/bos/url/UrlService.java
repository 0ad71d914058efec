/* 平台替身（host platform stand-in）：把附件存储路径变成网关的下载地址（带查询串）。 */
package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlService {

    public static String getAttachmentDownloadUrl(String path) {
        // Fixed local host; the platform uses configured domain.
        return "http://127.0.0.1:" + System.getProperty("port", "8080") + "/attachment/download.do?path="
                + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }
}
