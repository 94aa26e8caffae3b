/*
 * Supplies the default English text for the POP.011 message codes as a ListResourceBundle, keyed
 * by code. Some values carry {0}-style placeholders for the caller to fill. The codes cover taglib
 * and custom-tag checks, multipart/form-data upload parsing, XML factory creation, JMS topics and
 * queues, and JNDI and registry lookups. They also cover file and folder handling, script loading,
 * Base64 decoding, map capacity checks and stream output. Lookups go through the table that
 * getContents returns.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

/**
Contains the POP.011 messages.
*/
public class Rtl extends ListResourceBundle {

	/**
	 * Called by ListResourceBundle on the first key lookup, which reads each {key, value} row into
	 * a map. Row order therefore does not matter, a repeated key keeps the last value, and a null
	 * key or value makes loading throw. A key absent from the table makes getString throw
	 * MissingResourceException unless a parent bundle has it.
	 */
	@Override
	protected Object[][] getContents() {
		// Placeholders hold caller-supplied values. POP.011.0015 formatted by MessageFormat with
		// 12 and 10 reads: Posted content length of "12" MB exceeds limit of "10" MB. A number
		// such as 1500 would be written with the locale's grouping, as 1,500 in English.
		// POP.011.0018 and POP.011.0023 differ only in the final period.
		Object[][] ret ={ 

			{"POP.011.0001", "The method \"{0}\" has not been implemented."},
			
		{"POP.011.0002", "must specifiy both 'prefix' and 'uri' parmeters for 'taglib' directive"},
		{"POP.011.0003", "expected \"{0}\" end tag but found \"{1}\"  end tag"},		
		{"POP.011.0004", "expression too long"},	
		{"POP.011.0005", "\"{0}\" tag declared invalid by TagExtraInfo"},
		{"POP.011.0006", "\"{0}\" tag requires \"{1}\" attribute"},
		{"POP.011.0007", "specified attribute \"{0}\" for \"{1}\" tag not declared in tld"},
		{"POP.011.0008", "specified attribute \"{0}\" value for \"{1}\" tag cannot be request-time expression"},	
					
			
			{"POP.011.0009", "request cannot be null"},
			{"POP.011.0010", "saveDirectory cannot be null"},
			{"POP.011.0011", "maxPostSize must be positive"},
			{"POP.011.0012", "\"{0}\" is not a directory."},
			{"POP.011.0013", "\"{0}\" is not writable directory."},
			{"POP.011.0014", "Posted content type \"{0}\" isn't multipart/form-data."},
			{"POP.011.0015", "Posted content length of \"{0}\" MB exceeds limit of \"{1}\" MB."},
			{"POP.011.0016", "Separation boundary was not specified."},
			{"POP.011.0017", "Corrupt form data. No leading boundary was found."},
			{"POP.011.0018", "Malformed line after disposition \"{0}\""},
			{"POP.011.0019", "The published file was empty or invalid."},
			{"POP.011.0020", "Content disposition \"{0}\" is corrupt."},
			{"POP.011.0021", "Invalid content disposition \"{0}\"."},
			{"POP.011.0022", "Content type corrupt \"{0}\"."},
			{"POP.011.0023", "Malformed line after disposition \"{0}\"."},
			{"POP.011.0024", "No file name available."},	
			{"POP.011.0025", "Failed to create a DocumentBuilderFactory."},
			{"POP.011.0026", "Failed to create a TransformerFactory."},
			{"POP.011.0027", "JMS already initialized with \"{0}\"."},
			{"POP.011.0028", "JMSProvider: failed to get configuration file."},
			{"POP.011.0029", "JMSProvider: failed to get configuration file \"{0}\", due to \"{1}\"."},
			{"POP.011.0030", "JNDI name not found:  \"{0}\"."},
			{"POP.011.0031", "Can't initialize perf service:  \"{0}\"."},
			{"POP.011.0032", "Perf Service Not Initialized."},
			{"POP.011.0033", "Cannot open stream. Location: \"{0}\"."},	
			{"POP.011.0034", "Size read mismatch \"{0}\" vs \"{1}\""},
			{"POP.011.0035", "Cannot create temporary folder: \"{0}\""},
			{"POP.011.0036", "Unable to delete file: \"{0}\""},
			{"POP.011.0037", "Unable to delete directory: \"{0}\""},	
			{"POP.011.0038", "ObjectUtil: invalid parameters passed."},
		    {"POP.011.0039", "ObjectUtil: illegal arguments."},
			{"POP.011.0040", "Illegal object class inside map."},
			{"POP.011.0041", "SystemPaths.getSystemPath. \"{0}\" was not specified."},
			{"POP.011.0042", "Cannot resolve location: \"{0}\""},						
			{"POP.011.0043", "JavaC: no root folder specified"},
			{"POP.011.0044", "Error obtaining JMS topic for name: \"{0}\""},			
			{"POP.011.0045", "no JMS provider, requesting topic name: \"{0}\""},	
			{"POP.011.0046", "JMSTopic.createTopicSession(), no JMS provider."},
			{"POP.011.0047", "Unable to connect to registry."},
			{"POP.011.0048", "no protocol defined for: \"{0}\""},	
			{"POP.011.0049", "'name' parameter is null"},
			{"POP.011.0050", "'attribute' parameter is null"},
			{"POP.011.0051", "invalid scope: \"{0}\""},	
			{"POP.011.0052", "Unable to get globalScope for ScriptUtil."},
			{"POP.011.0053", "Error obtaining JMS queue for name: \"{0}\""}, 	
			{"POP.011.0054", "no JMS provider, requesting queue name: \"{0}\""},	
			{"POP.011.0055", "JMSTopic.createQueueSession(), no JMS provider."},
			{"POP.011.0056", "Invalid line: \"{0}\""},
			{"POP.011.0057", "JMSDestination.Subscriber, unable to create consumer on: \"{0}\""},	
			{"POP.011.0058", "JMSDestination.Subscriber, unable to create session for: \"{0}\""},
			{"POP.011.0059", "Unable to load script: \"{0}\""},	
			{"POP.011.0060", "FileIOManager: attempted to use, but not yet initialized."},
			{"POP.011.0061", "\"{0}\" has no setter method for \"{1}\" property."},
			{"POP.011.0062", "Stream exhausted."},
			{"POP.011.0063", "BASE64Encoder: Bad Padding byte."},
			{"POP.011.0064", "no data."},		
			{"POP.011.0065", "There must be a default entry --> default=icon_def.gif."},
			{"POP.011.0066", "Illegal Initial Capacity: \"{0}\""},	
			{"POP.011.0067", "Illegal Load factor: \"{0}\""},
			{"POP.011.0068", "Output stream not set for: \"{0}\""},	
			{"POP.011.0069", "Iterator was not initialized with valid object array"},
			{"POP.011.0070", "Output stream was closed"},
			{"POP.011.0071", "getOutputStream not supported for: \"{0}\""},
			{"POP.011.0072", "can render for http requests only"},
			{"POP.011.0073", "No Message"},
			{"POP.011.0074", "No property with name: \"{0}\""},
			{"POP.011.0075", "Cannot load \"{0}\" because it is not an HTTP resource."},
			{"POP.011.0076", "Unable to convert data type \"{0}\" to \"{1}\""}
};
		// Returns the freshly built array. ListResourceBundle keeps its own lookup map after the
		// first load, so later lookups on the same bundle instance do not run this method again.
		return ret;

	}
 }
