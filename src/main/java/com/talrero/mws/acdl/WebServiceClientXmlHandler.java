package com.talrero.mws.acdl;

import com.talrero.caf.common.StringTools;
import com.talrero.deployer.common.acdl.AcdlAsset;
import com.talrero.deployer.common.acdl.AcdlAssetDependency;
import com.talrero.deployer.common.acdl.AcdlCompositeAsset;
import com.talrero.deployer.common.acdl.AcdlConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The WebServiceClientXmlHandler class is a SAX callback handler to generate AcdlAssetDependency for web service clients.
 */
public class WebServiceClientXmlHandler extends BaseXmlHandler {
	
	protected static final String ELEMENT_WS_CLIENT = "wsclients";
	
	protected static final String ELEMENT_WEB_SERVICE = "webservice";
	
	protected static final String ATTRIBUTE_IS_SERVICE = "isService";
    
    private String webappName = null;

	/**
	 * The WebServiceClientXmlHandler constructor.
	 * @param acdlComposite The AcdlCompositeAsset used generate ADCLAssetDependency.
	 * @param webappName The name of the web application owning the clients.
	 */
	public WebServiceClientXmlHandler(AcdlCompositeAsset acdlComposite, String webappName) {
		super(acdlComposite);
        this.webappName = webappName;
	}
	

	/**
	 * Overridden method called when SAX encounters the start of an element.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Only webservice elements with a non-empty isService attribute add a dependency. The
		// wsclients element itself is ignored here.
		if (ELEMENT_WEB_SERVICE.equals(qName)) {
            String isSrvName = attributes.getValue(ATTRIBUTE_IS_SERVICE);
            if (StringTools.notEmpty(isSrvName)) {
                // Generate the dependency on the IS service used by this web service client
                String serviceAssetID = generateDependencyID(AcdlConstants.SAGAssetType.IS_NSASSET, isSrvName.replace(":", "."));
                AcdlAssetDependency serviceAssetDependency = new AcdlAssetDependency(serviceAssetID, AcdlConstants.SAGApplicationNs.IS);
                String webAppAssetID = generateTypeID(AcdlConstants.SAGAssetType.MWS_CAFAPP, webappName);
                
                // All clients of one web app add their dependencies to a single CAF app asset.
                // That asset is reused if it exists and created once otherwise, so it is never
                // duplicated.
                if (acdlComposite.hasAsset(webAppAssetID)) {
                	AcdlAsset cafAppAsset = getAsset(webAppAssetID);
        			cafAppAsset.applyDependency(serviceAssetDependency);
    				acdlComposite.updateAsset(cafAppAsset);
                } else {
					// The web app name serves as both the asset ID and the display name.
					AcdlAsset cafAppAsset = createAsset(AcdlConstants.SAGAssetType.MWS_CAFAPP, webappName, webappName);
					cafAppAsset.applyDependency(serviceAssetDependency);
					acdlComposite.addAsset(cafAppAsset);
                }
            }
        }
	}
}
