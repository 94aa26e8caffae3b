package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * Bean carrying the task URI and the acting principal URI for task commands.
 */
public class BaseTaskCommandBean extends CommandBean
{
	private static final long serialVersionUID = 7033898173939703952L;
	/**
	 * Both fields start as null until their setters are called.
	 */
	IURI m_taskURI = null;
    IURI m_principalURI = null;

    /**
     * @return Returns the taskURI.
     */
    public IURI getTaskURI()
    {
        return m_taskURI;
    }
    /**
     * @param taskURI The taskURI to set.
     */
    public void setTaskURI(IURI taskURI)
    {
        m_taskURI = taskURI;
    }
    /**
     * @return Returns the principalURI.
     */
    public IURI getPrincipalURI()
    {
        return m_principalURI;
    }
    /**
     * @param principalURI The principalURI to set.
     */
    public void setPrincipalURI(IURI principalURI)
    {
        m_principalURI = principalURI;
    }
}
