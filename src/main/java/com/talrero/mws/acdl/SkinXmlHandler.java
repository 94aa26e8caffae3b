/*
 * Registers one skin asset with the shared composite for every wm_xt_skin element met during a SAX
 * parse, taking the element's name attribute as the asset name. The element name is matched
 * case-sensitively, and all other elements and their text are ignored.
 */
package com.talrero.mws.acdl;

import com.talrero.deployer.common.acdl.AcdlAsset;
import com.talrero.deployer.common.acdl.AcdlCompositeAsset;
import com.talrero.deployer.common.acdl.AcdlConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SkinXmlHandler extends BaseXmlHandler {
	// spage.xml elements
	protected static final String ELEMENT_SKIN = "wm_xt_skin";

	public SkinXmlHandler(AcdlCompositeAsset acdlComposite) {
		super(acdlComposite);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (ELEMENT_SKIN.equals(qName)) {
            // <wm_xt_skin
            // name="aServiceBased_main_skin"
            // alias="aServiceBased_main_skin"
            // baselang="en"
            // description="sbox skin"
            // caption="sbox skin"
            // defaultskin="false">
            // <BASIC/>
            // </wm_xt_skin>

			String skinName = attributes.getValue("name");
			// The display name is the same value as the name, so a missing name attribute leaves
			// both null.
			String displayName = skinName; 
			AcdlAsset skinAsset = createAsset(AcdlConstants.SAGAssetType.MWS_SKIN, 
					skinName, displayName);
			this.acdlComposite.addAsset(skinAsset);
			
		}
	}
}
