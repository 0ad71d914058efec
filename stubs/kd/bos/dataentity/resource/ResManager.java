/* 平台替身（host platform stand-in）：多语言文本资源，返回原文并填入 {0} 或 %s 参数。 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (text.contains("%s")) {
            return String.format(text, args);
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
