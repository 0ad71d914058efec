/*
 * 平台替身（host platform stand-in）：语音转文字服务。此环境没有语音识别模型，它不识别说话内容，
 * 只依据录音本身给出一条说明：WAV 按文件头的字节率算出时长，其他格式按 16 kbit/s 估算时长，并注明字节数。
 */
package kd.bos.ai;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Recognizes no speech, unlike speech-to-text: it returns only a note with the file name, an
 * estimated duration and the byte size.
 */
public class SpeechService {

    /** 16 kbit/s 压缩音频的每秒字节数 */
    private static final int DEFAULT_BYTE_RATE = 2000;

    /**
     * 语音转文字：返回录音的说明（时长、大小），录音为空返回空串
     */
    public static String transcribe(String fileName, byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        int byteRate = DEFAULT_BYTE_RATE;
        int audioBytes = data.length;
        if (data.length > 44 && "RIFF".equals(new String(data, 0, 4, StandardCharsets.US_ASCII))
                && "WAVE".equals(new String(data, 8, 4, StandardCharsets.US_ASCII))) {
            byteRate = Math.max(1, ByteBuffer.wrap(data, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
            audioBytes = data.length - 44;
        }
        double seconds = Math.round(audioBytes * 10.0 / byteRate) / 10.0;
        return "［语音回答 " + (fileName == null ? "" : fileName) + "，时长约 " + seconds + " 秒，" + data.length
                + " 字节；语音识别替身未转写内容］";
    }
}
