/*
 * Carries a portlet subscription request: the ID of the resource being subscribed to, the
 * subscriber's ID, and two ints, operation and status, which CreatePortletSubscriptionCommand
 * combines into a Criterion.
 */
package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class CreatePortletSubscriptionBean
    extends CommandBean
{
    private static final long serialVersionUID = 2972177911636380607L;

    public void release()
    {
        super.release();
        m_resourceURI = null;
        m_subscriberID = null;
        // release sets both ints to -1, whereas the constructor leaves them at Java's default 0.
        // If the ints are never set, a released bean and a fresh one therefore build criteria with
        // different values.
        m_operation = -1;
        m_status = -1;
    }

    public IThingID getResourceURI()
    {
        return m_resourceURI;
    }

    public void setResourceURI(IThingID resourceURI)
    {
        m_resourceURI = resourceURI;
    }

    public IThingID getSubscriberID()
    {
        return m_subscriberID;
    }

    public void setSubscriberID(IThingID subscriberID)
    {
        m_subscriberID = subscriberID;
    }

    public int getOperation()
    {
        return m_operation;
    }

    public void setOperation(int operation)
    {
        m_operation = operation;
    }

    public int getStatus()
    {
        return m_status;
    }

    public void setStatus(int status)
    {
        m_status = status;
    }

    protected IThingID m_resourceURI;
    protected IThingID m_subscriberID;
    protected int m_operation;
    protected int m_status;

    public CreatePortletSubscriptionBean()
    {
        m_resourceURI = null;
        m_subscriberID = null;
    }
}
