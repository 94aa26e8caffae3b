/*
 * Declares three string attributes of a skin. In SkinThing, the throwing setters load and then
 * save the stored attributes, while the ...Value setters only assign the field.
 */
package com.talrero.portal.portlet.impl.wm_xt_skin;

import com.talrero.portal.service.meta2.MetaException;

public interface ISkin
{
	String getServersideResourcePath() throws MetaException;
	void setServersideResourcePath(String value) throws MetaException;
	void setServersideResourcePathValue(String value);
	
	String getClientsideResourcePath() throws MetaException;
	void setClientsideResourcePath(String value) throws MetaException;
	void setClientsideResourcePathValue(String value);
	
	String getCssPreview() throws MetaException;
	void setCssPreview(String value) throws MetaException;
	void setCssPreviewValue(String value);
	
}
