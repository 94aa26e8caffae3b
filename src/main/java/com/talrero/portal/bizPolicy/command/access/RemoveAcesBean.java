/*
 * Carries the resource URI, principal IDs and recursive flag for RemoveAces, and turns the
 * principalIds property into a list of URIs when that property is converted. release calls the
 * superclass release and then resets all three fields to false or null.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RemoveAcesBean extends CommandBean {

	private static final long serialVersionUID = -2933686663365091023L;
	
	protected IURI m_resourceURI;	
	protected List<? extends IURI> m_principalIds;
	protected boolean m_recursive;
		
	public void release() {
		super.release();
		m_recursive = false;
		m_resourceURI = null;
		m_principalIds = null;
	}

	public IURI getResourceURI() {
		return m_resourceURI;
	}
	
	public void setResourceURI(IURI ThingURI) {
		m_resourceURI = ThingURI;
	}

	public List<? extends IURI> getPrincipalIds() {
		return m_principalIds;
	}

	
	public void setPrincipalIds(List<? extends IURI> principalIds) {
		m_principalIds = principalIds;
	}


	public boolean isRecursive() {
		return m_recursive;
	}
	
	public void setRecursive(boolean recursive) {
		m_recursive = recursive;
	}

	@Override
  protected Object convertPropertyValue(String propertyName, Object propertyValue) throws PortalException {
		if ("principalIds".equals(propertyName)) {
			List<?> principalIdsList = null;
			// A string value is read with Jackson as a JSON array, so "[\"a\",\"b\"]" gives a list
			// of two strings; malformed JSON surfaces as a PortalException.
			if (propertyValue instanceof String) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					principalIdsList = mapper.readValue((String) propertyValue, List.class);
				} catch (IOException e) {
					throw new PortalException(e);
				}
			} else if (propertyValue instanceof List<?>) {
				principalIdsList = (List<?>) propertyValue;
			}
			
			if (principalIdsList != null) {
				// Convert principal ids given as strings into URIs
				boolean rebuildList = false;				
				for (Object object : principalIdsList) {
					if (!(object instanceof IURI)) {
						rebuildList = true;
						break;
					}
				}
				// Only a list with at least one non-URI element is rebuilt: URIs are kept, strings
				// are resolved through acquireURI, and nulls and other types are dropped.
				if (rebuildList) {
					List<IURI> rebuiltList = new ArrayList<IURI>();
					for (Object object : principalIdsList) {
						if (object instanceof IURI) {
						  rebuiltList.add((IURI) object);	
						} else if (object instanceof String) {
							IURI uri = PortalSystem.getPortalSystem().acquireURI((String) object, true);
							if (uri != null) {
								rebuiltList.add(uri);
							}
						}
					}
					return rebuiltList;
				}
			}
		}
		// Reached for other properties and for a principalIds value that needed no rebuild; in the
		// string case the original string, not the parsed list, goes to the superclass.
		return super.convertPropertyValue(propertyName, propertyValue);
	}
}
