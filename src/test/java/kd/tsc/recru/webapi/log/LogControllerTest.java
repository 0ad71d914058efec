/*
 * Starts the gateway in-process and posts JSON to both log routes over real HTTP, capturing
 * System.err to confirm the logged content appears there. Port 0 is set before main, and the URL
 * reads the port back from the same property after startup, so the gateway must write its bound
 * port there.
 */
package kd.tsc.recru.webapi.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.gateway.OpenApiGateway;

/**
 * 日志接口：经启动的网关（HTTP）调用，日志文本写入网关日志。
 */
class LogControllerTest {

    @Test
    void recordLogWritesContentToGatewayLog() throws Exception {
        System.setProperty("port", "0");
        OpenApiGateway.main(new String[0]);
        String base = "http://127.0.0.1:" + System.getProperty("port") + "/kapi/v2/recru";
        HttpClient client = HttpClient.newHttpClient();

        // System.err is swapped only around the requests and restored in finally, so a failing
        // assertion cannot leave output redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush and UTF-8 keep the Chinese content intact and written out before the buffer is
        // read.
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            for (String path : new String[]{"/openapi/log/recordLog", "/logs/record"}) {
                HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString("{\"content\":\"日志-" + path + "\"}")).build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // HTTP 200 is not enough on its own; the JSON status flag must also be true.
                assertEquals(200, response.statusCode());
                JSONObject body = JSON.parseObject(response.body());
                assertTrue(body.getBooleanValue("status"), response.body());
            }
        } finally {
            System.setErr(err);
        }
        String log = captured.toString(StandardCharsets.UTF_8);
        assertTrue(log.contains("日志-/openapi/log/recordLog"), log);
        assertTrue(log.contains("日志-/logs/record"), log);
    }
}
