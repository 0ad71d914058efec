/*
 * 平台替身（host platform stand-in）：开放接口路由表。扫描类路径上 kd.tsc.recru.webapi 下的 @ApiController，
 * 按 @ApiMapping + @ApiGetMapping/@ApiPostMapping 建路由，并把请求参数绑定到方法参数：
 * @ApiRequestBody 取整个请求体，@ApiParam 取同名的请求体字段（POST）或查询参数（GET），用 fastjson 转换为声明类型。
 */
package kd.bos.openapi.gateway;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;

public class ApiRouter {
    private static final Log LOG = LogFactory.getLog(ApiRouter.class);
    private static final String BASE_PACKAGE = "kd.tsc.recru.webapi";
    private static volatile ApiRouter instance;

    private final Map<String, Method> routes = new TreeMap<>();
    private final Map<Class<?>, Object> controllers = new java.util.HashMap<>();

    public static ApiRouter getInstance() {
        if (instance == null) {
            synchronized (ApiRouter.class) {
                if (instance == null) {
                    ApiRouter router = new ApiRouter();
                    router.scan();
                    instance = router;
                }
            }
        }
        return instance;
    }

    public Map<String, Method> getRoutes() {
        return Collections.unmodifiableMap(routes);
    }

    private void scan() {
        for (String className : findClasses()) {
            try {
                Class<?> clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
                if (clazz.isAnnotationPresent(ApiController.class)) {
                    register(clazz);
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                LOG.warn("skip class {}: {}", className, e.toString());
            }
        }
    }

    private void register(Class<?> clazz) throws ReflectiveOperationException {
        ApiMapping mapping = clazz.getAnnotation(ApiMapping.class);
        String base = mapping == null ? "" : mapping.value();
        for (Method method : clazz.getDeclaredMethods()) {
            ApiGetMapping get = method.getAnnotation(ApiGetMapping.class);
            ApiPostMapping post = method.getAnnotation(ApiPostMapping.class);
            if (get == null && post == null) {
                continue;
            }
            String key = (get != null ? "GET " : "POST ") + normalize(base + "/" + (get != null ? get.value() : post.value()));
            if (routes.containsKey(key)) {
                LOG.warn("duplicate route {} in {}, keep {}", key, clazz.getName(), routes.get(key).getDeclaringClass().getName());
                continue;
            }
            routes.put(key, method);
            controllers.putIfAbsent(clazz, clazz.getDeclaredConstructor().newInstance());
        }
    }

    public static String normalize(String path) {
        String result = ("/" + path).replaceAll("/+", "/");
        return result.length() > 1 && result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
    }

    /** 找到路由对应的方法，没有返回 null */
    public Method find(String httpMethod, String path) {
        return routes.get(httpMethod.toUpperCase() + " " + normalize(path));
    }

    /**
     * 调用路由。params 为 POST 的请求体或 GET 的查询参数；httpMethod 为 null 时任一方式皆可。
     */
    public CustomApiResult<?> invoke(String httpMethod, String path, Map<String, Object> params) throws Exception {
        Method method = httpMethod == null ? find("POST", path) : find(httpMethod, path);
        if (method == null && httpMethod == null) {
            method = find("GET", path);
        }
        if (method == null) {
            return CustomApiResult.fail("404", "no route: " + path);
        }
        Object[] args = bind(method, params == null ? Collections.emptyMap() : params);
        try {
            Object result = method.invoke(controllers.get(method.getDeclaringClass()), args);
            return result instanceof CustomApiResult ? (CustomApiResult<?>) result : CustomApiResult.success(result);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            LOG.error("route {} failed: {}", path, String.valueOf(cause), cause);
            return CustomApiResult.fail("-1", cause.getMessage() == null ? cause.toString() : cause.getMessage());
        }
    }

    private Object[] bind(Method method, Map<String, Object> params) {
        Parameter[] parameters = method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            Object raw = parameter.isAnnotationPresent(ApiRequestBody.class) ? params : params.get(parameter.getName());
            args[i] = convert(raw, parameter.getParameterizedType());
        }
        return args;
    }

    private static Object convert(Object raw, Type type) {
        Class<?> rawClass = rawClass(type);
        if (raw == null) {
            if (rawClass == boolean.class) {
                return false;
            }
            return rawClass.isPrimitive() ? convert("0", type) : null;
        }
        if (rawClass == OpenApiFile.class) {
            return toFile(raw);
        }
        if (Collection.class.isAssignableFrom(rawClass) && type instanceof ParameterizedType
                && rawClass(((ParameterizedType) type).getActualTypeArguments()[0]) == OpenApiFile.class) {
            List<OpenApiFile> files = new ArrayList<>();
            for (Object item : raw instanceof Collection ? (Collection<?>) raw : JSON.parseArray(raw.toString())) {
                files.add(toFile(item));
            }
            return files;
        }
        if (rawClass == String.class) {
            return raw instanceof String ? raw : JSON.toJSONString(raw);
        }
        if (rawClass == Object.class) {
            return raw;
        }
        if (raw instanceof String) {
            String text = ((String) raw).trim();
            if (text.isEmpty()) {
                return convert(null, type);
            }
            try {
                return JSON.parseObject(text, type);
            } catch (RuntimeException e) {
                return JSON.parseObject(JSON.toJSONString(text), type);
            }
        }
        return JSON.parseObject(JSON.toJSONString(raw), type);
    }

    private static OpenApiFile toFile(Object raw) {
        Map<?, ?> map = raw instanceof Map ? (Map<?, ?>) raw : JSON.parseObject(raw.toString());
        Object data = map.get("fileData");
        byte[] bytes = data == null ? null : Base64.getMimeDecoder().decode(data.toString());
        return new OpenApiFile((String) map.get("fileName"), bytes);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static List<String> findClasses() {
        List<String> classes = new ArrayList<>();
        String root = BASE_PACKAGE.replace('.', '/');
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(root);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    collect(new File(url.toURI()), BASE_PACKAGE, classes);
                } else if ("jar".equals(url.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                            String name = entries.nextElement().getName();
                            if (name.startsWith(root) && name.endsWith(".class")) {
                                classes.add(name.substring(0, name.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot scan controllers: " + e.getMessage(), e);
        }
        Collections.sort(classes);
        return classes;
    }

    private static void collect(File dir, String pkg, List<String> classes) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, pkg + "." + file.getName(), classes);
            } else if (file.getName().endsWith(".class") && !file.getName().contains("$")) {
                classes.add(pkg + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
