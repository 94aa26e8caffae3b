package com.talrero.rtl.mail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.activation.DataSource;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

/**
 * A read-only data source over a text mail part, encoded in the charset of its content type
 * (UTF-8 when none is given).
 */
public class MailDataSource implements DataSource {

    private final String m_text;
    private final String m_contentType;

    public MailDataSource(String text, String contentType) {
        m_text = text == null ? "" : text;
        m_contentType = contentType;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        try {
            String name = new ContentType(m_contentType).getParameter("charset");
            if (name != null)
                charset = Charset.forName(name);
        } catch (ParseException | IllegalArgumentException e) {
            // keep UTF-8
        }
        return new ByteArrayInputStream(m_text.getBytes(charset));
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("MailDataSource is read-only");
    }

    @Override
    public String getContentType() {
        return m_contentType;
    }

    @Override
    public String getName() {
        return "MailDataSource";
    }
}
