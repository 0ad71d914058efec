/* 平台替身（host platform stand-in）：附件存储，把文件字节存到 java.io.tmpdir 下的目录，以相对路径寻址。 */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

public class FileStorage {
    private static final Path ROOT = Paths.get(System.getProperty("java.io.tmpdir"), "recru-attachments");

    /** 保存文件，返回存储路径 */
    public static String upload(String fileName, byte[] data) {
        String name = fileName == null ? "file" : Paths.get(fileName).getFileName().toString();
        String path = UUID.randomUUID().toString().replace("-", "") + "/" + name;
        try {
            Path target = ROOT.resolve(path);
            Files.createDirectories(target.getParent());
            Files.write(target, data == null ? new byte[0] : data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    /** 读取存储路径对应的文件，不存在返回 null */
    public static byte[] download(String path) {
        Path target = ROOT.resolve(path == null ? "" : path).normalize();
        if (!target.startsWith(ROOT) || !Files.isRegularFile(target)) {
            return null;
        }
        try {
            return Files.readAllBytes(target);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
