/*
 * Generates resume fixtures in memory: pdf and docx turn text lines into file bytes, and file
 * wraps bytes as the fileName and base64 fileData map the upload endpoints read. An IOException
 * from either library is rethrown unchecked, so these methods can initialize static fields.
 */
package kd.tsc.recru.webapi.newapi.resume;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 测试用简历文件：内存中生成的 PDF、DOCX，以及接口的文件参数
 */
public final class ResumeFiles {

    /**
     * Not instantiable; every member is static.
     */
    private ResumeFiles() {
    }

    /**
     * Writes a single page with no wrapping or paging, so long or numerous lines run off the page,
     * and the Helvetica standard font limits the text to characters it can encode.
     */
    public static byte[] pdf(String... lines) {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                content.setLeading(16);
                content.newLineAtOffset(50, 700);
                for (String line : lines) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each line becomes its own paragraph with a single run.
     */
    public static byte[] docx(String... lines) {
        try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (String line : lines) {
                doc.createParagraph().createRun().setText(line);
            }
            doc.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** 接口的文件参数 {"fileName", "fileData": base64} */
    public static Map<String, Object> file(String fileName, byte[] data) {
        // Map.of returns an immutable map, so callers cannot add fields to this parameter.
        return Map.of("fileName", fileName, "fileData", Base64.getEncoder().encodeToString(data));
    }
}
