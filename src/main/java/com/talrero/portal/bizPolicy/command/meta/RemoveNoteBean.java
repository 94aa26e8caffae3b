/*
 * Holds the inputs of a note removal: the item's ID and the note number, plus a context field that
 * RemoveNote's handle does not read.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class RemoveNoteBean extends CommandBean
{

    private static final long serialVersionUID = -6997462708276229409L;

    /**
     * After the base release, clears the context and resource and resets the note number to 0, its
     * default for an int field.
     */
    public void release()
    {
        super.release();
        m_context = null;
        m_resourceURI = null;
        m_noteID = 0;
    }

    public IContext getContext()
    {
        return m_context;
    }

    public void setContext(IContext context)
    {
        m_context = context;
    }

    public IThingID getResourceURI()
    {
        return m_resourceURI;
    }

    public void setResourceURI(IThingID resourceURI)
    {
        m_resourceURI = resourceURI;
    }

    /**
     * Read by RemoveNote.handle and passed unchanged to the mechanics, so a note ID that was never
     * set arrives as 0.
     */
    public int getNoteID()
    {
        return m_noteID;
    }

    public void setNoteID(int note)
    {
        m_noteID = note;
    }

    /**
     * Fields are protected, so subclasses can read them without the accessors.
     */
    protected IContext m_context;
    protected IThingID m_resourceURI;
    protected int m_noteID;
}
