/* 平台替身（host platform stand-in）：开放接口上传的文件，JSON 中为 {"fileName": "...", "fileData": "<base64>"}。 */
package kd.bos.openapi.common.result;

public class OpenApiFile {
    private String fileName;
    private byte[] fileData;

    public OpenApiFile() {
    }

    public OpenApiFile(String fileName, byte[] fileData) {
        this.fileName = fileName;
        this.fileData = fileData;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }
}
