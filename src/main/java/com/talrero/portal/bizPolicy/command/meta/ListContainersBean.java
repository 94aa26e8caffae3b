package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Arg object for the listContainers() command.
 * 
 * @see #getResourceURI()
 * @see #setResourceURI(IThingID)
 */
public class ListContainersBean extends CommandBean
{
    private static final long serialVersionUID = -2868696618154205199L;

    protected IThingID m_resourceURI;

    /**
     * @see com.talrero.portal.bizPolicy.ICommandBean#release()
     */
    @Override
    public void release()
    {
        // The id is cleared before the superclass release so a pooled bean carries no stale
        // resource into its next use.
        m_resourceURI = null;
        super.release();
    }

    /**
     * Get id of the Container being listed. The the system Container (0_0)
     * passed, it will list the top level containers in the repository.
     * 
     * @return IThing id
     */
    public IThingID getResourceURI()
    {
        return m_resourceURI;
    }

    /**
     * Set id of the Container being listed. The the system Container (0_0)
     * passed, it will list the top level containers in the repository.
     * 
     * @param resourceURI
     *            IThing id
     */
    public void setResourceURI(IThingID resourceURI)
    {
        m_resourceURI = resourceURI;
    }

}
