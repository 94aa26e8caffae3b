/*
 * Scans a task's page XML for its business-rules attribute and records the rules it references as
 * dependencies of a task asset in the shared composite. The first CONTEXT element fixes the task
 * GUID. An attribute element named businessRules opens a text buffer that characters fills, and
 * its closing tag hands that text to getBusRules. That method unescapes the text and parses it
 * again with the inner BusinessRuleXmlHandler, and addDependency turns each collected string into
 * a ruleset or decision-table dependency. The task asset is then added, or updated if one of the
 * same name already exists.
 */
package com.talrero.mws.acdl;

import com.talrero.caf.common.StringTools;
import com.talrero.deployer.common.acdl.AcdlAsset;
import com.talrero.deployer.common.acdl.AcdlAssetDependency;
import com.talrero.deployer.common.acdl.AcdlCompositeAsset;
import com.talrero.deployer.common.acdl.AcdlConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class TaskRuleXmlHandler extends BaseXmlHandler {
    // spage.xml elements
    protected static final String ELEMENT_RULE = "rule";
    protected static final String ELEMENT_ATTRIBUTE = "attribute";

    protected static final String ATTRIBUTE_BUSINESS_RULES = "businessRules";
    protected static final String ATTRIBUTE_NAME = "name";

    protected static final String CONVERTER_LT = "&lt;";
    protected static final String SYMBOL_LT = "<";
    
    protected static final String CONVERTER_GT = "&gt;";
    protected static final String SYMBOL_GT = ">";
    
    protected static final String CONVERTER_QUOTE = "&quot;";
    protected static final String SYMBOL_QUOTE = "\"";
    
    protected static final String ELEMENT_MAP = "map";
    protected static final String ELEMENT_ENTRY = "entry";
    protected static final String ELEMENT_STRING = "string";

	/**
	 * Non-null only while inside a businessRules attribute element; characters appends to it and
	 * endElement resets it to null.
	 */
	private StringBuilder textBuffer = null;
	private File webContentRoot = null;
	
	/**
	 * Set once from the first CONTEXT alias and reused as the asset name for every rules attribute
	 * later in the same parse.
	 */
	protected String taskGUID = null;
	
	public TaskRuleXmlHandler(AcdlCompositeAsset acdlComposite, File webContentRootValue) {
		super(acdlComposite);
		
		this.webContentRoot = webContentRootValue;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// <CONTEXT alias="sbsy.task.New_2_Load_With_Search_p13rqav84d_m11wuvapc6_0.d_9d_eb_9d_4d_3d_8b_d9_d6_f7_7xw0vv">
		if(("CONTEXT".equals(qName)) && (taskGUID == null)) {
			// The task GUID is the part of the alias before the first dot
			String value = attributes.getValue("alias");
			// For an alias "abc.def.ghi" this keeps "abc"; the alias must contain a dot.
			taskGUID = value.substring(0, value.indexOf("."));
		} else if ((ELEMENT_ATTRIBUTE.equals(qName)) && (ATTRIBUTE_BUSINESS_RULES.equals(attributes.getValue("name")))) {
			this.textBuffer = new StringBuilder();
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		if(this.textBuffer != null){
			this.textBuffer.append(ch, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(ELEMENT_ATTRIBUTE.equals(qName)){
			// Every attribute end reaches here; without a businessRules start the buffer is null,
			// getBusRules returns an empty list and no asset is made.
			String busRule = null;
			
			if(this.textBuffer != null){
				busRule = this.textBuffer.toString();
			}
			
			// get the list of business rules
			List<String> listBusRule = this.getBusRules(busRule);
			if(!listBusRule.isEmpty()){
				AcdlAsset asset = createAsset(AcdlConstants.SAGAssetType.MWS_TASK, taskGUID, this.getTaskDisplayName(taskGUID));
				
				// Add the dependencies to the asset
				for(String rule : listBusRule){
					addDependency(rule, asset);
				}

				// An asset with this GUID may already be in the composite, so it is updated rather
				// than added a second time.
				if(this.acdlComposite.hasAsset(asset.getName())){
					this.acdlComposite.updateAsset(asset);
				} else {
					this.acdlComposite.addAsset(asset);
				}
			}
			
			this.textBuffer = null;
		} 
	}
	
	/**
	 * Delegates to a new TaskXmlHandler built on the same composite and web content root.
	 */
	protected String getTaskDisplayName(String GUID) throws SAXException {
		TaskXmlHandler handler = new TaskXmlHandler(this.acdlComposite, this.webContentRoot);
		return handler.getDisplayName(GUID);
	}
	
	protected List<String> getBusRules(String src) throws SAXException {
		List<String> results = new ArrayList<String>();
		
		if(StringTools.notEmpty(src)) {
			String cleanLt, cleanGt, clearQuote;

			// replace all the lt, gt and quote with readable content 
			cleanLt = src.replace(CONVERTER_LT, SYMBOL_LT);

			cleanGt = cleanLt.replace(CONVERTER_GT, SYMBOL_GT);

			clearQuote = cleanGt.replace(CONVERTER_QUOTE, SYMBOL_QUOTE);
					
			// Start parsing of the cleaned data
			ByteArrayInputStream inStream = new ByteArrayInputStream(clearQuote.getBytes());
			BusinessRuleXmlHandler handler = new BusinessRuleXmlHandler();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Do not resolve external entities.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Configuration and IO failures are wrapped as SAXException; a SAXException from
				// malformed rule text propagates unchanged to the caller.
				factory.newSAXParser().parse(inStream, handler);

			} catch(ParserConfigurationException ex) {
				throw new SAXException(ex);

			} catch(IOException e) {
				throw new SAXException(e);
			}
			return handler.getListOfRules();
		}
		
		// Null or empty text yields this empty list.
		return results;
	}
	
    protected void addDependency(String value, AcdlAsset asset) {
        // The value must have at least three dot-separated parts: "DT.pkg.Table" gives dependent
        // name "pkg.Table" with a decision-table type, while any other first part such as
        // "RS.pkg.Set" keeps the ruleset type; parts after the third are ignored.
        String[] stToken = value.split("\\.");
        String dependentName = String.format("%s.%s", stToken[1], stToken[2]);

        AcdlConstants.SAGAssetType assetType = AcdlConstants.SAGAssetType.RULES_RULESET;

        if("DT".equals(stToken[0])){
        	assetType = AcdlConstants.SAGAssetType.RULES_DECISIONTABLE;
        } 
        
        AcdlAssetDependency assetDep = new AcdlAssetDependency(this.generateDependencyID(assetType, dependentName), 
        		AcdlConstants.SAGApplicationNs.RULES);
        asset.applyDependency(assetDep);
    }

    // Collects the string values found directly inside the outermost map.
    public class BusinessRuleXmlHandler extends DefaultHandler2 {
    	protected List<String> listOfRules = new ArrayList<String>();
    	
        private StringBuilder ruleText = null;
        /**
         * Depth of open map elements; only string elements opened and closed at depth one are
         * collected, so strings inside nested maps are skipped.
         */
        protected int mapCount = 0;

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
    		if(ELEMENT_MAP.equals(qName)){
    			this.mapCount ++;
    		}
    		
    		if((ELEMENT_STRING.equals(qName)) && (this.mapCount == 1)){
                this.ruleText = new StringBuilder();
            } 
        }

        @Override
        public void characters(char ch[], int start, int length)
                throws SAXException {
            if(this.ruleText != null){
                this.ruleText.append(ch, start, length);
            }
        }
        
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
    		if(ELEMENT_MAP.equals(qName)){
    			this.mapCount --;
    		}
    		
            if(ELEMENT_STRING.equals(qName) && (this.mapCount == 1)){
                this.listOfRules.add(this.ruleText.toString());
                
                // Cleared so that text outside a collected string is not appended.
                this.ruleText = null;
            } 
        }
        
        public List<String> getListOfRules() {
        	return this.listOfRules;
        }

    }
}
