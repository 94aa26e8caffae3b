package com.talrero.mws.acdl;

import com.talrero.deployer.common.acdl.AcdlAsset;
import com.talrero.deployer.common.acdl.AcdlCompositeAsset;
import com.talrero.deployer.common.acdl.AcdlConstants;

import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The WebXmlHandler class is a SAX callback handler that builds the CAF application asset and its properties
 * from a web.xml deployment descriptor.
 */
public class WebXmlHandler extends BaseXmlHandler {

	/**Supported element names.*/
	protected static final String ELEMENT_DISPLAY_NAME = "display-name";
	protected static final String ELEMENT_ENV_ENTRY = "env-entry"; 
	protected static final String ELEMENT_ENV_ENTRY_FORMAT = "env-entry:%s";
	protected static final String ELEMENT_ENV_ENTRY_NAME = "env-entry-name";
	protected static final String ELEMENT_ENV_ENTRY_VALUE = "env-entry-value"; 
	protected static final String ELEMENT_CONTEXT_PARAM = "context-param";
	protected static final String ELEMENT_CONTEXT_PARAM_FORMAT = "context-param:%s";
	protected static final String ELEMENT_CONTEXT_PARAM_NAME = "param-name";
	protected static final String ELEMENT_CONTEXT_PARAM_VALUE = "param-value"; 
	
	/**Buffer to accumulate character data of xml elements.*/
	private StringBuilder textBuffer = null;
	
	/**Name and value of a env-entry element.*/
	private String envEntryName = "";
	private String envEntryValue = "";
	
	/**
	 * Current MWS CAF App asset being updated. Used to 
	 * temporarily hold env-entry and context-param. 
	 */
	private AcdlAsset cafAppAsset = null;
	
	/**Name and value of a context-param element.*/
	private String contextParamName = "";
	private String contextParamValue = "";
	
	/**List of property names to secure.*/
	private Set<String> securePropNames;
	
	/**
	 * Whether or not to skip env entries. The collecting of the
	 * asset still succeeds when they are skipped.
	 */
	private boolean skipEnvEntries = false;
	
	/**Nesting depth of the element currently being parsed; the root web-app element is at depth 1.*/
	private int depth = 0;

	
	/**
	 * The WebXmlHandler constructor.
	 * @param acdlComposite The AcdlCompositeAsset to be updated.
	 * @param securePropNames A list of webApp property keys to be set to secure.
	 */
	public WebXmlHandler(AcdlCompositeAsset acdlComposite, Set<String> securePropNames) {
		super(acdlComposite);
		this.securePropNames = securePropNames;
	}
	
	/**
	 * The WebXmlHandler constructor with an additional argument
	 * to disable web application env entries.
	 * @param acdlComposite The AcdlCompositeAsset to be updated.
	 * @param securePropNames A list of webApp property keys to be set to secure.
	 * @param skipEnvEnt Whether or not to skip the env entries.
	 */
	public WebXmlHandler(AcdlCompositeAsset acdlComposite, Set<String> securePropNames, String skipEnvEnt) {
		this(acdlComposite, securePropNames);
		this.skipEnvEntries = Boolean.parseBoolean(skipEnvEnt);
	}

	/**
	 * Overridden method called when SAX encounters the start of an element.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Every tracked element gets a fresh buffer so earlier text cannot leak in. The buffer
		// stays live after the element ends, which means whitespace between elements also lands in
		// it until the next reset.
		depth++;
		if (ELEMENT_DISPLAY_NAME.equals(qName)) {
			textBuffer = new StringBuilder();
		} else if (ELEMENT_ENV_ENTRY_NAME.equals(qName)) {
			textBuffer = new StringBuilder();
		} else if (ELEMENT_ENV_ENTRY_VALUE.equals(qName)) {
			textBuffer = new StringBuilder();
		} else if (ELEMENT_CONTEXT_PARAM_NAME.equals(qName)) {
			textBuffer = new StringBuilder();
		} else if (ELEMENT_CONTEXT_PARAM_VALUE.equals(qName)) {
			textBuffer = new StringBuilder();
		} 
	}
    
	/**
	 * Overridden method to accumulate character data of xml elements to textBuffer.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text is collected only once a tracked element has been seen. Before that the buffer is
		// null.
		if (textBuffer!=null) {
			textBuffer.append(ch, start, length);
		}
	}	
	
	/**
	 * Overridden method called when SAX encounters the end of an element.
	 */
	 @Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		 int elementDepth = depth--;
		 if (ELEMENT_DISPLAY_NAME.equals(qName) && elementDepth == 2) {
			 // The trimmed display-name is used as both the WAR name and the asset name. Every
			 // display-name element directly under web-app creates and adds another CAF app asset,
			 // and later env-entry and context-param values go to the most recent one.
			 String warName = textBuffer.toString().trim();
			 String displayName = warName;
			 cafAppAsset = createAsset(AcdlConstants.SAGAssetType.MWS_CAFAPP, warName, displayName);
			 acdlComposite.addAsset(cafAppAsset);
			 textBuffer = null; 
		 } else if (ELEMENT_ENV_ENTRY.equals(qName)){
			 if (!skipEnvEntries) {
				 // Entries that come before display-name are dropped because no asset exists yet.
				 // Blank names are dropped too.
				 if (cafAppAsset != null && envEntryName != null && envEntryName.trim().length() > 0) {
					 String assetEntryKey = String.format(ELEMENT_ENV_ENTRY_FORMAT, envEntryName);
					 if (!DependencyFilter.getInstance().isFilteredEntry(assetEntryKey)) {
						 // Names listed in securePropNames are stored as secure properties. The
						 // lookup uses the raw name, not the "env-entry:" key.
						 if (securePropNames.contains(envEntryName)) {
							 //Set environment-entry as secure-property
							 cafAppAsset.applyProperty(assetEntryKey, Boolean.TRUE, new String[] {
									envEntryValue
							 });
						 } else {
							 cafAppAsset.applyProperty(assetEntryKey, new String[]{
									envEntryValue
							 });
						 }
					 }
				 }
			 }

			 // Name and value are reset even when entries are skipped or filtered, so a later
			 // entry missing a name or value cannot inherit them.
			 envEntryName = "";
			 envEntryValue = "";
		 } else if (ELEMENT_ENV_ENTRY_NAME.equals(qName)) {
			 // Unlike display-name, env-entry and context-param names and values are not trimmed,
			 // so surrounding whitespace becomes part of the key and value.
			 envEntryName = textBuffer.toString();
		 } else if (ELEMENT_ENV_ENTRY_VALUE.equals(qName)){
			 envEntryValue = textBuffer.toString();
		 } else if (ELEMENT_CONTEXT_PARAM.equals(qName)) {
			 // Context params are never secured, and they are not affected by skipEnvEntries.
			 if (cafAppAsset != null && contextParamName != null && contextParamName.trim().length() > 0) {
				 String contextParamKey = String.format(ELEMENT_CONTEXT_PARAM_FORMAT, contextParamName);
				 if (!DependencyFilter.getInstance().isFilteredEntry(contextParamKey)) {
					 cafAppAsset.applyProperty(contextParamKey, new String[] {
							 contextParamValue
					 });					 
				 }
			 }
			 
			 // Reset for the same reason as the env-entry fields, so values do not carry over to
			 // the next context-param.
			 contextParamName = "";
			 contextParamValue = "";
		 } else if (ELEMENT_CONTEXT_PARAM_NAME.equals(qName)){
			 contextParamName = textBuffer.toString();
		 } else if (ELEMENT_CONTEXT_PARAM_VALUE.equals(qName)){
			 contextParamValue = textBuffer.toString();
		 } 
	 }	 
}
