/*
 * 平台替身（host platform stand-in）：代替平台的 OCR / 文本识别服务。
 * 从 .pdf（PDFBox）、.docx（POI）、.txt/.md（UTF-8）文件中取出文本；
 * 其他类型或无法读取的内容抛出 KDBizException。
 */
package kd.bos.ocr;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import kd.bos.exception.KDBizException;

/**
 * Only the text layer of .pdf, .docx, .txt and .md files is read and nothing is recognized from
 * images, unlike OCR, so image files throw and scanned PDFs give empty text.
 */
public final class OcrService {

    private OcrService() {
    }

    /** 取出文件文本。 */
    public static String extractText(String fileName, byte[] data) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        try {
            if (name.endsWith(".pdf")) {
                try (PDDocument doc = Loader.loadPDF(data)) {
                    return new PDFTextStripper().getText(doc);
                }
            }
            if (name.endsWith(".docx")) {
                try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(data));
                     XWPFWordExtractor extractor = new XWPFWordExtractor(doc)) {
                    return extractor.getText();
                }
            }
            if (name.endsWith(".txt") || name.endsWith(".md")) {
                return new String(data, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new KDBizException("文件无法识别：" + fileName);
        }
        throw new KDBizException("不支持的文件类型：" + fileName);
    }
}
