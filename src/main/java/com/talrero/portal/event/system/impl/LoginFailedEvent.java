package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.system.ILoginFailedEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/** 
 * A super event for any event caused by failed logins.  For more information, see the interface
 * contained within:  {@link ILoginFailedEvent}.
 * 
 *
 */
public class LoginFailedEvent extends LoginEvent implements ILoginFailedEvent {

    /** Version compatibility */
    private static final long serialVersionUID = 4370864824776421913L;

    /** Value to hold login name */
    protected String m_loginName = null;
    /** Value to hold client IP address */
    protected String m_clientIPAddress = null;
    /** Value to hold auth type */
    protected String m_authType = null;
    
    /** Default constructor */
    public LoginFailedEvent(){
    }

    /**
     * Instantiates the LoginFailedEvent.
     *
     * @param userID See {@link SystemEvent#SystemEvent(IThingID)}.
     * @param loginName See {@link ILoginFailedEvent#getLoginName()}.
     * @param clientIPAddress See {@link ILoginFailedEvent#getClientIPAddress()}.
     * @param authType See {@link ILoginFailedEvent#getAuthType()}.
     */
    public LoginFailedEvent(IThingID userID, String loginName, 
                            String clientIPAddress,
                            String authType){
        // action 4: failed login
        super(userID, 4, clientIPAddress);
        // Action 4 and the client IP as source IP are already set by the base constructor; the IP
        // is also kept here for getClientIPAddress.
        m_loginName = loginName;
        m_clientIPAddress = clientIPAddress;
        m_authType = authType;
    }

    /**
     * See {@link ILoginFailedEvent#getLoginName()}
     */
    @Override
    public String getLoginName(){
        return m_loginName;
    }

    /**
     * See {@link ILoginFailedEvent#getClientIPAddress()}
     */
    @Override
    public String getClientIPAddress(){
        return m_clientIPAddress;
    }

    /**
     * See {@link ILoginFailedEvent#getAuthType()}
     */
    @Override
    public String getAuthType(){
        return m_authType;
    }

    /**
     * toString is overridden for the Login event to provide information on the fields in this class.
     */
    @Override
    public String toString() {

        // Get the basics from the super class.
        String base = super.toString();

        StringBuilder returnValue = new StringBuilder();
        returnValue.append(base);

        // Each optional field is appended only when non-null, so absent fields add no "null" text.
        if ( m_loginName != null){
            returnValue.append("; loginName=");
            returnValue.append(m_loginName);
        }
        if ( m_clientIPAddress != null){
            returnValue.append("; clientIPAddress=");
            returnValue.append(m_clientIPAddress);
        }
        if ( m_authType != null){
            returnValue.append("; authType=");
            returnValue.append(m_authType);
        }
        return returnValue.toString();
    }
}
