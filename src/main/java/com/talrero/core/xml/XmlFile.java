package com.talrero.core.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * An XML document kept in a file.
 */
public class XmlFile
{
    /**
     * A document cannot be written out as XML.
     */
    public static class XmlFileSerializationException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public XmlFileSerializationException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    private final File m_file;

    public XmlFile(File file)
    {
        m_file = file;
    }

    public File getFile()
    {
        return m_file;
    }

    public Document load() throws IOException
    {
        try (InputStream in = new FileInputStream(m_file))
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Any DOCTYPE makes parsing fail. A parser that does not know this feature fails here,
            // reported as IOException below.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return dbf.newDocumentBuilder().parse(in);
        }
        catch (IOException e)
        {
            // Rethrown unchanged so read errors are not wrapped twice.
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("Cannot read " + m_file, e);
        }
    }

    public void save(Document document) throws IOException, XmlFileSerializationException
    {
        // Opening the stream empties the file before the document is written.
        try (OutputStream out = new FileOutputStream(m_file))
        {
            // This also closes the stream; the second close by the try block does nothing more.
            XmlUtils.writeDocToStream(out, document);
        }
    }
}
