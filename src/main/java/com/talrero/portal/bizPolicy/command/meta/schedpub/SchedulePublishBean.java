/*
 * Holds the input for adding or updating a scheduled publish: the resource, the target topics with
 * optional matching aliases, the time window and the schedule ID.
 * SchedulePublishCommand.createBean fills the topic and alias lists from the topicID and aliasName
 * properties.
 */
package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

import java.util.List;

public class SchedulePublishBean extends CommandBean
{
    private static final long serialVersionUID = 1545564188599826134L;
    protected IURI m_resourceURI;
    protected IThingIDList m_topicIDList;						//list of topic IDs
    /**
     * When set, entry i is the alias for topic i in m_topicIDList.
     */
    protected List<String> m_aliasList;							//list of aliases
    protected long m_startDate;
    protected long m_endDate;
    
    protected int  m_scheduleID;

    public SchedulePublishBean ( ) 
    { 
    	super(); 
    	// -1 marks each value as unset: the commands replace an unset start with the current time,
    	// and a negative schedule ID makes update return an empty list.
    	m_startDate = -1;
    	m_endDate 	= -1;
    	m_scheduleID = -1;
    }

    public void release ( )
    {
        super.release();
        m_resourceURI 	= null;
        m_topicIDList 	= null;
        m_aliasList   	= null;
        // These are the same -1 values the constructor sets, so a released bean reads as a freshly
        // built one.
        m_startDate   	= -1;
        m_endDate   	= -1;
        m_scheduleID	= -1;
    }

    public IURI getResourceURI ( ) { return m_resourceURI; }
    public void setResourceURI ( IURI resourceURI )
    {
        m_resourceURI = resourceURI;
    }


    public IThingIDList getTopicIDList ( ) { return m_topicIDList; }
    public void setTopicIDList ( IThingIDList list )
    {
    	m_topicIDList = list;
    }
    
    public List<String> getAliasList ( )
    {
    	return ( m_aliasList );
    }
    public void setAliasList ( List<String> aliasList )
    {
    	m_aliasList = aliasList;
    }
    
    public long getStartDate ( ) { return m_startDate; }
    public void setStartDate ( long startDate )
    {
    	m_startDate = startDate;
    }
        
    public long getEndDate ( ) { return m_endDate; }
    public void setEndDate ( long endDate )
    {
    	m_endDate = endDate;
    }
    
    public int getScheduleID() { return m_scheduleID; }
    public void setScheduleID( int  scheduleID)
    {
    	m_scheduleID = scheduleID;
    }
}
