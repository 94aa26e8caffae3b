/*
 * Permissions event that carries an authentication scheme string. The four-argument constructor
 * delegates with recursive set to false, and both constructors reach PermissionsEvent with a null
 * difference map. toString extends the parent's text with the scheme.
 */
package com.talrero.portal.event.modify.permissions.impl;

import com.talrero.portal.event.modify.permissions.ISetAuthSchemeEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Class used when authentication scheme changed
 *
 */
public class SetAuthSchemeEvent extends PermissionsEvent implements ISetAuthSchemeEvent {
    private static final long serialVersionUID = -628041091556982751L;
    /**
     * Authentication scheme
     *
     * @serial
     */
    protected String m_authScheme;

    public SetAuthSchemeEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, String a_authScheme) {
        this(a_thingOrID, a_fromWhoID, a_fromWhere, a_authScheme, false);
    }

    public SetAuthSchemeEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, String a_authScheme, boolean recursive) {
        super(a_thingOrID, a_fromWhoID, a_fromWhere, null, recursive);
        m_authScheme = a_authScheme;
    }

    /**
     * Get auth scheme.
     *
     * @return auth scheme
     */
    public String getAuthScheme() {
        return m_authScheme;
    }

	@Override
	public String toString() {
		String res = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(res);
        // A null scheme is left out entirely rather than printed as "null", so the text then ends
        // after the parent's fields, such as "; recursive=false".
        if (m_authScheme != null) { sb.append("; authScheme="); sb.append(m_authScheme); }
        return sb.toString();
	}

}
