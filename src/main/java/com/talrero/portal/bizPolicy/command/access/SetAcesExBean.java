/*
 * Carries the setAcesEx arguments: the target thing, the principal list, a recursive flag and
 * three untyped rights collections whose elements SetAcesEx resolves later. After the base reset,
 * release clears every field. Its principalIds conversion matches SetAcesBean, turning a JSON
 * array string or a List into IURI values. This override leaves every other property, including
 * the rights collections, to the base conversion.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SetAcesExBean extends CommandBean {
	private static final long serialVersionUID = 2179879688781367670L;

	protected IThingID m_thingID;
	protected List<? extends IURI> m_principalIds;
	protected boolean m_recursive;
	/**
	 * Elements may be Integer, IRightSet or String right names. Nothing is checked here;
	 * SetAcesEx.getRightSet ignores any other type.
	 */
	protected Collection<?> m_grant;
	protected Collection<?> m_deny;
	protected Collection<?> m_exclusive;

	@Override
	public void release() {
		super.release();
		m_thingID = null;
		m_principalIds = null;
		m_recursive = false;
		m_grant = null;
		m_deny = null;
		m_exclusive = null;
	}

	public IThingID getThingID() {
		return m_thingID;
	}

	public void setThingID(IThingID thingID) {
		m_thingID = thingID;
	}

	public List<? extends IURI> getPrincipalIds() {
		return m_principalIds;
	}
	
	public void setPrincipalIds(List<? extends IURI> principalIds) {
		m_principalIds = principalIds;
	}

	public boolean getRecursive() {
		return m_recursive;
	}
	
	public void setRecursive(boolean recursive) {
		m_recursive = recursive;
	}

	public Collection<?> getGrant() {
		return m_grant;
	}
	
	public void setGrant(Collection<?> grant) {
		m_grant = grant;
	}
	
	public Collection<?> getDeny() {
		return m_deny;
	}
	
	public void setDeny(Collection<?> deny) {
		m_deny = deny;
	}
	
	public Collection<?> getExclusive() {
		return m_exclusive;
	}
	
	public void setExclusive(Collection<?> exclusive) {
		m_exclusive = exclusive;
	}
	
	/**
	 * For principalIds, a String is parsed by Jackson as a JSON array, and a parse error becomes a
	 * PortalException. When any element is not an IURI, the returned list keeps IURI items,
	 * resolves strings with acquireURI and drops other types and unresolved strings.
	 */
	@Override
	protected Object convertPropertyValue(String propertyName, Object propertyValue) throws PortalException {
		if ("principalIds".equals(propertyName)) {
			List<?> principalIdsList = null;
			
			if (propertyValue instanceof String) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					principalIdsList = mapper.readValue((String)propertyValue, List.class);
				} catch (IOException e) {
					throw new PortalException(e);
				}
			}
			else if (propertyValue instanceof List) {
				principalIdsList = (List<?>)propertyValue;
			}
			
			// A list made only of IURI items, or an empty one, falls through to the base
			// conversion with the original value. An empty JSON array string therefore reaches it
			// still as a string.
			if (principalIdsList != null) {
				boolean rebuildList = false;
				
				for (Object object : principalIdsList) {
					if (!(object instanceof IURI)) {
						rebuildList = true;
						break;
					}
				}
				
				if (rebuildList) {
					List<IURI> rebuiltList = new ArrayList<IURI>();
					
					for (Object object : principalIdsList) {
						if (object instanceof IURI) {
							rebuiltList.add((IURI)object);
						}
						else if (object instanceof String) {
							// A PortalException here propagates as is, rather than being wrapped
							// in a BizException as the command's initializeBean does.
							IURI uri = PortalSystem.getPortalSystem().acquireURI((String)object, true);

							if (uri != null) {
								rebuiltList.add(uri);
							}
						}
					}
					
					return rebuiltList;
				}
			}
		}
		
		return super.convertPropertyValue(propertyName, propertyValue);
	}
}
