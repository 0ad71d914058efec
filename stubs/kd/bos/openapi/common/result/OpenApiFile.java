/* 平台替身（host platform stand-in）：开放接口上传的文件，JSON 中为 {"fileName": "...", "fileData": "<base64>"}。 */
package kd.bos.openapi.common.result;

public class OpenApiFile {
    private final String fileName;
    private final byte[] fileData;

    public OpenApiFile(String fileName, byte[] fileData) {
        this.fileName = fileName;
        this.fileData = fileData;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
