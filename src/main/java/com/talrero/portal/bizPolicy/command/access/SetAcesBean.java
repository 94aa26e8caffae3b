/*
 * Carries the arguments of the setAces command: the target thing, the principal list, a recursive
 * flag and integer rights values. After the base reset, release sets every field back to null,
 * false or zero. convertPropertyValue adds handling for principalIds, accepting either a JSON
 * array string or a List and producing a list of IURI values. Every other property goes to the
 * base conversion.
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
import java.util.List;

public class SetAcesBean extends CommandBean {
	private static final long serialVersionUID = -8221370459992538941L;

	protected IThingID m_thingID;
	/**
	 * Elements are expected to be IURI once conversion has run; the command's initializeBean also
	 * normalizes this list before binding.
	 */
	protected List<? extends IURI> m_principalIds;
	protected boolean m_recursive;
	protected int m_grant;
	protected int m_deny;
	protected int m_exclusive;
	protected int m_delegate;
	protected int m_mask;

	@Override
	public void release() {
		super.release();
		m_thingID = null;
		m_principalIds = null;
		m_recursive = false;
		m_grant = 0;
		m_deny = 0;
		m_exclusive = 0;
		m_delegate = 0;
		m_mask = 0;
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

	public int getGrant() {
		return m_grant;
	}
	
	public void setGrant(int grant) {
		m_grant = grant;
	}
	
	public int getDeny() {
		return m_deny;
	}
	
	public void setDeny(int deny) {
		m_deny = deny;
	}
	
	public int getExclusive() {
		return m_exclusive;
	}
	
	public void setExclusive(int exclusive) {
		m_exclusive = exclusive;
	}

	public int getDelegate() {
		return m_delegate;
	}
	
	public void setDelegate(int delegate) {
		m_delegate = delegate;
	}

	public int getMask() {
		return m_mask;
	}
	
	public void setMask(int mask) {
		m_mask = mask;
	}
	
	/**
	 * For principalIds, a String is parsed by Jackson as a JSON array; for example, ["a","b"]
	 * becomes a two-element list of strings. A parse error becomes a PortalException. If any
	 * element is not an IURI, a new list keeps the IURI elements, resolves strings through
	 * acquireURI and drops everything else, including strings that resolve to null.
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
			
			// A list that holds only IURI items, or none at all, is not returned here. It falls
			// through to the base conversion with the original propertyValue, so an empty JSON
			// array string is passed on as a string.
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
							// A PortalException from acquireURI propagates unwrapped, unlike the
							// BizException wrapping done in the command's initializeBean.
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
