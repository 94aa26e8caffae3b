package com.talrero.portal.event.sql.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.sql.IConnectionManagerEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/** 
 * A {@link SystemEvent} that notes activity on a DataSource.
 * Furthermore, it has a status field which can note errors on a DataSource. For
 * more information see the interface contained within: 
 * {@link IConnectionManagerEvent}.
 */
public class ConnectionManagerEvent extends SystemEvent implements IConnectionManagerEvent {

    /** Version compatibility */
    private static final long serialVersionUID = -5995272289011765595L;

    /** state variables */
    int m_operation;
    /**
     * Package-private state; the no-argument and user-only constructors leave operation and status
     * at 0 and the data source name null.
     */
    int m_status;
    /**
     * Data source name; may be null when built without one.
     */
    String m_dsn;
    
    /**
     * Default constructor.
     */
    public ConnectionManagerEvent(){        
    }

    /**
     * Instantiates a ConnectionManagerEvent
     * 
     * @param userID See {@link SystemEvent#SystemEvent(IThingID)}
     */
    public ConnectionManagerEvent(IThingID userID){
        super(userID);
    }

    /**
     * Instantiates a ConnectionManagerEvent
     * @param user See {@link SystemEvent#SystemEvent(IThingID)}
     * @param dsn See {@link #m_dsn} 
     * @param status See {@link ConnectionManagerEvent#getStatus()}
     * @param operation See {@link ConnectionManagerEvent#getOperation()}
     */
    public ConnectionManagerEvent(IThingID user, String dsn, int status, int operation) {
        // The user ID goes to the base event before the connection fields are set.
        super(user);
        m_operation = operation;
        m_status = status;
        m_dsn = dsn;
    }    
    
    /** 
        See {@link IConnectionManagerEvent#getOperation()}
     */
    @Override
    public int getOperation() {
        return m_operation;
    }

    /** 
      See {@link IConnectionManagerEvent#getStatus()}
     */
    @Override
    public int getStatus() {
        return m_status;
    }

    /** 
      See {@link IConnectionManagerEvent#getDSNName()}
     */
    @Override
    public String getDSNName() {
        return m_dsn;
    }

}
