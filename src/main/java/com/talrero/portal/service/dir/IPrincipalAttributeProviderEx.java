package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.system.IURI;

import java.util.Map;

/**
 * A principal attribute provider that can also give attributes with their types.
 */
public interface IPrincipalAttributeProviderEx
{
	/**
	 * Like getAttribute, but the value comes together with its type.
	 */
	public TypedAttribute getTypedAttribute(IURI principalURI, String attrName) throws PortalException;

	/**
	 * All typed attributes of the principal, keyed by attribute name.
	 */
	public Map<String, TypedAttribute> getTypedAttributes(IURI principalURI) throws PortalException;
}
