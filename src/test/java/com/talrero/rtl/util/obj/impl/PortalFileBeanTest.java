/*
 * Parses one multipart upload with Jetty's MultiPartInputStreamParser and wraps part "f" in a
 * PortalFileBean. It then checks that writing the bean's file item to out.txt copies the body
 * hello. The temporary directory serves both as the multipart location and as the output
 * directory.
 */
package com.talrero.rtl.util.obj.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.util.MultiPartInputStreamParser;
import org.junit.Test;

public class PortalFileBeanTest {

    @Test
    public void writeCopiesAnUploadedPartToTheFile() throws Exception {
        File dir = Files.createTempDirectory("pfb").toFile();
        // The boundary XX must match the one given in the content type below. The part content is
        // the bytes between the blank line and the CRLF before --XX--, which here is hello.
        String body = "--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nhello\r\n--XX--\r\n";
        MultiPartInputStreamParser parser = new MultiPartInputStreamParser(
            new ByteArrayInputStream(body.getBytes(StandardCharsets.US_ASCII)), "multipart/form-data; boundary=XX",
            new MultipartConfigElement(dir.getPath()), dir);
        PortalFileBean bean = new PortalFileBean((MultiPartInputStreamParser.MultiPart) parser.getPart("f"));
        File target = new File(dir, "out.txt");
        bean.getFileItem().write(target);
        assertEquals("hello", new String(Files.readAllBytes(target.toPath()), StandardCharsets.US_ASCII));
        // release comes before the deletes, and dir.delete only succeeds once the directory is
        // empty.
        bean.release();
        target.delete();
        dir.delete();
    }
}
