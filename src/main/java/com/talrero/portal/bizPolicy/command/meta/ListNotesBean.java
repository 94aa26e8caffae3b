package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Arg object for the listNotes() command.
 * 
 * @see #getContext()
 * @see #setContext(IContext)
 * @see #getResourceURI()
 * @see #setResourceURI(IThingID)
 */
public class ListNotesBean extends CommandBean
{
    private static final long serialVersionUID = -4693397624943663875L;

    protected IContext m_context;

    protected IThingID m_resourceURI;

    /**
     * @see com.talrero.portal.bizPolicy.ICommandBean#release()
     */
    @Override
    public void release()
    {
        super.release();
        // The context and id are cleared so a reused bean holds no reference to a previous
        // caller's context.
        m_context = null;
        m_resourceURI = null;
    }

    public IContext getContext()
    {
        return m_context;
    }

    public void setContext(IContext context)
    {
        m_context = context;
    }

    /**
     * Get the IThingID of the Thing whose notes are listed
     * 
     * @return IThingID
     */
    public IThingID getResourceURI()
    {
        return m_resourceURI;
    }

    /**
     * Set the IThingID of the Thing whose notes are listed
     * 
     * @param resourceURI
     *            IThingID
     */
    public void setResourceURI(IThingID resourceURI)
    {
        m_resourceURI = resourceURI;
    }
}
