/*
 * Log4j layout plugin that turns the debug lines written by PerfStatsSOAPInterceptor into XML
 * event blocks. formatTo finds the literal markers "size=", "action=(", "executionTime=(" and
 * "namespace =(" in the formatted message and writes the values as attributes. It then writes the
 * SOAP text in CDATA, followed by any context stack and throwable. toSerializable and encode both
 * build their output through formatTo.
 */
package com.talrero.portal.webservices.glue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.layout.ByteBufferDestination;
import org.apache.logging.log4j.core.util.Transform;
import org.apache.logging.log4j.util.Strings;

/**
 * Layout that writes logged SOAP messages as XML events.
 */
@Plugin(name = "SoapLogLayout", category = "Core", elementType = "layout", printObject = true)
public class SoapLogLayout extends AbstractStringLayout{
    
/**
 * A builder larger than UPPER_LIMIT is cleared and shrunk back to this capacity.
 */
private final int DEFAULT_SIZE = 256;


    /**
     * A reused builder grown past this is shrunk, so one large message does not keep a large
     * buffer alive.
     */
    private final int UPPER_LIMIT = 2048;

    /**
     * Only stored and returned by getters; formatTo does not read this or properties.
     */
    private final boolean locationInfo;

    private final boolean properties;

    public SoapLogLayout(final boolean locationInfo, final boolean properties) {
        super(StandardCharsets.UTF_8);
        this.locationInfo = locationInfo;
        this.properties = properties;
    }

    @PluginFactory
    public static SoapLogLayout createLayout(
            @PluginAttribute("locationInfo") final boolean locationInfo,
            @PluginAttribute("properties") final boolean properties) {

        return new SoapLogLayout(locationInfo, properties);
    }
    
    /**
     * From "Request (size=512)action=(x)" this returns the text between "size=" and the next ")",
     * here "512"; with no marker it returns an empty string.
     */
    public String getSoapMessageSize(String message){
    	int startIndex = message.indexOf("size=");
    	int endIndex = message.indexOf(")",startIndex);
    	
    	if(startIndex != -1 && endIndex != -1){
    		return message.substring(startIndex+5,endIndex);
    	}
    	    	   	    	
    	return "";
    }
    
    public String getSoapContent(String message){
    	int xmlDeclEnd= message.indexOf("?>"); 
    	// With no "?>" the start is -1, which indexOf treats as 0; lowercasing lets "<SOAP" match
    	// too, and with no match the whole message is returned.
    	int startIndex = message.toLowerCase().indexOf("<soap", xmlDeclEnd);
    	    	
    	if(startIndex != -1){
    		return message.substring(startIndex);
    	}
    	return message;
    }
    
    public String getSoapAction(String message){
    	int startIndex = message.indexOf("action=(");
    	int endIndex = message.indexOf(")",startIndex);
    	
    	if(startIndex != -1){
    		return message.substring(startIndex+8,endIndex);
    	}
    	
    	return "";
    }
    
    public String getServiceEndpoint(String message){
    	// Returns the namespace the interceptor logged, e.g. "urn:x" from " namespace =(urn:x)".
    	int startIndex = message.indexOf("namespace =(");
    	int openParenIndex = message.indexOf("(",startIndex);
    	int endIndex = message.indexOf(")",startIndex);
    	
    	if(openParenIndex != -1 && startIndex != -1 && endIndex != -1){
    		return message.substring(openParenIndex+1, endIndex);
    	}
    	return "";
    }
    
    public String getSoapMessageType(String message){
    	// Any message not starting with "Response" is treated as a request.
    	if(message.startsWith("Response"))
    		return "Response";
    	else
    		return "Request";
    }
    
    public String getExecutionTime(String message){
    	// Called only for responses; "executionTime=(15)" yields "15".
    	int tokenIndex = message.indexOf("executionTime=(");
    	int startIndex = message.indexOf("(",tokenIndex);
    	int endIndex = message.indexOf(")",startIndex);
    	
    	if(startIndex != -1 && endIndex != -1){
    		return message.substring(startIndex+1, endIndex);
    	}
    	
    	return "";

    }
   
    private void formatTo(final LogEvent event, StringBuilder buf) {
        if (buf.capacity() > UPPER_LIMIT) {
            buf.setLength(0);
            buf.trimToSize();
            buf.ensureCapacity(DEFAULT_SIZE);
        } else {
            buf.setLength(0);
        }
        buf.append("<event logger=\"");
        buf.append(Transform.escapeHtmlTags(event.getLoggerName()));
        buf.append("\" timestamp=\"");
        buf.append(event.getTimeMillis());
        buf.append("\" level=\"");
        buf.append(Transform.escapeHtmlTags(String.valueOf(event.getLevel())));
        buf.append("\" thread=\"");
        buf.append(Transform.escapeHtmlTags(event.getThreadName()));
        buf.append("\" namespace=\"");
        buf.append(Transform.escapeHtmlTags(getServiceEndpoint(event.getMessage().getFormattedMessage())));
        buf.append("\" action=\"");
        buf.append(Transform.escapeHtmlTags(getSoapAction(event.getMessage().getFormattedMessage())));
        // Only response lines carry an execution time.
        if(getSoapMessageType(event.getMessage().getFormattedMessage()).equals("Response")){
        	 buf.append("\" executionTime=\"");
             buf.append(Transform.escapeHtmlTags(getExecutionTime(event.getMessage().getFormattedMessage())));
        }
       
        buf.append("\">\r\n");
        // The element is named after the message type, e.g. <Response size="512"/>.
        buf.append("<"+getSoapMessageType(event.getMessage().getFormattedMessage())+" size=\"");
        buf.append(Transform.escapeHtmlTags(getSoapMessageSize(event.getMessage().getFormattedMessage())));
        buf.append("\"/>\r\n");
        buf.append("<message><![CDATA[\n");
        // appendEscapingCData breaks up any "]]>" in the SOAP text so the CDATA section is not
        // closed early.
        Transform.appendEscapingCData(buf, getSoapContent(event.getMessage().getFormattedMessage()));
        buf.append("\n]]></message>\r\n");
        final List<String> ndc = event.getContextStack().asList();
        if (!ndc.isEmpty()) {
            buf.append("<log4j:NDC><![CDATA[");
            Transform.appendEscapingCData(buf, Strings.join(ndc, ' '));
            buf.append("]]></log4j:NDC>\r\n");
        }
        final Throwable thrown = event.getThrown();
        if (thrown != null) {
            buf.append("<log4j:throwable><![CDATA[");
            final StringWriter w = new StringWriter();
            thrown.printStackTrace(new PrintWriter(w));
            Transform.appendEscapingCData(buf, w.toString());
            buf.append("]]></log4j:throwable>\r\n");
        }

        buf.append("</event>\r\n\r\n");
    }

    @Override
    public String toSerializable(final LogEvent event) {
        final StringBuilder text = getStringBuilder();
        formatTo(event, text);
        return text.toString();
    }

    @Override
    public void encode(final LogEvent event, final ByteBufferDestination destination) {
        final StringBuilder text = getStringBuilder();
        formatTo(event, text);
        getStringBuilderEncoder().encode(text, destination);
    }

    public boolean isLocationInfo() {
        return locationInfo;
    }

    public boolean isProperties() {
        return properties;
    }


}
