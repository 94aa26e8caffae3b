/*
 * Stand-in for electric.soap.SOAPMessage of the legacy SOAP library (electric.*), which no public
 * registry serves: a SOAP envelope as a DOM document together with its MIME headers. toString() gives
 * the envelope as XML text.
 */
package electric.soap;

import electric.util.mime.MIMEHeaders;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class SOAPMessage {
	private final Document document;
	private final MIMEHeaders mimeHeaders;

	public SOAPMessage(Document document, MIMEHeaders mimeHeaders) {
		this.document = document;
		this.mimeHeaders = mimeHeaders == null ? new MIMEHeaders() : mimeHeaders;
	}

	public Document getDocument() {
		return document;
	}

	public MIMEHeaders getMIMEHeaders() {
		return mimeHeaders;
	}

	public String getMIMEHeader(String name) {
		return mimeHeaders.getHeader(name);
	}

	/**
	 * The SOAPAction MIME header as sent, quotes included.
	 */
	public String getSOAPAction() {
		return mimeHeaders.getHeader("SOAPAction");
	}

	public String toString() {
		if (document == null) {
			return "";
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException("Cannot serialize SOAP message", e);
		}
	}
}
