/*
 * Serializes DOM documents to byte streams through the standard XML transformer.
 */
package com.talrero.core.xml;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML document helpers.
 */
public class XmlUtils
{
    /**
     * Writes the document as indented UTF-8 XML and closes the stream.
     */
    public static void writeDocToStream(OutputStream out, Document document) throws XmlFile.XmlFileSerializationException
    {
        try
        {
            // A transformer built without a stylesheet copies the DOM unchanged; a new one is made
            // on each call, since transformers are not thread safe.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(document), new StreamResult(out));
        }
        catch (TransformerException e)
        {
            // The TransformerException is kept as the cause.
            throw new XmlFile.XmlFileSerializationException("Cannot write the XML document", e);
        }
        finally
        {
            try
            {
                // Closing in finally closes the stream on success and failure alike; a close
                // failure is ignored so it cannot hide the transform exception or turn a success
                // into a failure.
                out.close();
            }
            catch (java.io.IOException e)
            {
                // the document was written or the transform already failed
            }
        }
    }
}
