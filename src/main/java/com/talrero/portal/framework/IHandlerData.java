/*
 * Declares handler metadata accessors. Layout, error layout and type each have a getter, a setter
 * that may throw MetaException, and a "Value" setter with no checked exception. The configuration
 * XML string is read and written under PortalException.
 */
package com.talrero.portal.framework;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IThingComponentData;

/**
 * @exclude
 */
public interface IHandlerData extends IThingComponentData
{
	public String getLayout() throws MetaException;
	public void setLayout(String layout) throws MetaException;
    /**
     * Unlike setLayout, this setter declares no checked exception, so callers need no
     * MetaException handling.
     */
    public void setLayoutValue(String layout);
	
	public String getErrorLayout() throws MetaException;
	public void setErrorLayout(String layout) throws MetaException;
    public void setErrorLayoutValue(String layout);
	
	public String getType() throws MetaException;
	public void setType(String type) throws MetaException;
    public void setTypeValue(String type);
	
	public String getConfigXml() throws PortalException;
	public void setConfigXml(String xml) throws PortalException;
}
