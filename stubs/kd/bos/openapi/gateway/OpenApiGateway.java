/*
 * 平台替身（host platform stand-in）：开放接口网关（main）。在 127.0.0.1:-Dport（默认 8080）上用 JDK HttpServer
 * 提供 /kapi/v2/recru 下的全部 @ApiController 路由和 GET /attachment/download.do?path= 附件下载；
 * 每个请求设置 RequestContext：X-User-Id 头（默认第一个预置 bos_user）、access_token 头（默认新 UUID）、来源 IP。
 */
package kd.bos.openapi.gateway;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileStorage;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OpenApiGateway {
    private static final Log LOG = LogFactory.getLog(OpenApiGateway.class);
    public static final String API_PREFIX = "/kapi/v2/recru";

    public static void main(String[] args) throws IOException {
        ApiRouter router = ApiRouter.getInstance();
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("port", "8080"))), 0);
        int port = server.getAddress().getPort();
        System.setProperty("port", String.valueOf(port));
        server.createContext("/", OpenApiGateway::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        LOG.info("gateway listening on http://127.0.0.1:{}{} with {} routes", port, API_PREFIX, router.getRoutes().size());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, Object> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("/attachment/download.do".equals(path)) {
                byte[] data = FileStorage.download((String) query.get("path"));
                send(exchange, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
                return;
            }
            if (!path.startsWith(API_PREFIX)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            RequestContext.set(new RequestContext(userId(exchange), sessionId(exchange),
                    exchange.getRemoteAddress().getAddress().getHostAddress()));
            String method = exchange.getRequestMethod().toUpperCase();
            Map<String, Object> params = query;
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            CustomApiResult<?> result;
            try {
                if ("POST".equals(method) && !body.isEmpty()) {
                    params = JSON.parseObject(body);
                }
                result = ApiRouter.getInstance().invoke(method, path.substring(API_PREFIX.length()), params);
            } catch (Exception e) {
                LOG.error("request {} failed: {}", path, e.toString(), e);
                result = CustomApiResult.fail("-1", e.getMessage());
            }
            String json = JSON.toJSONString(result, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteDateUseDateFormat);
            send(exchange, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            RequestContext.remove();
            exchange.close();
        }
    }

    private static long userId(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("X-User-Id");
        if (header != null && !header.trim().isEmpty()) {
            return Long.parseLong(header.trim());
        }
        DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id", null, "id", 1);
        return users.length == 0 ? 0L : users[0].getLong("id");
    }

    private static String sessionId(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("access_token");
        return token == null || token.trim().isEmpty() ? UUID.randomUUID().toString() : token.trim();
    }

    private static Map<String, Object> parseQuery(String rawQuery) {
        Map<String, Object> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
