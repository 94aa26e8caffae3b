/*
 * Holds the addNote parameters: the context, the resource ID and the note text, which
 * AddNote.handle reads. release calls the inherited release first and then nulls all three fields,
 * so the bean no longer refers to the previous request's objects.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class AddNoteBean extends CommandBean
{
    private static final long    serialVersionUID      = 9145235115625188490L;

    protected IContext m_context;

    protected IThingID m_resourceURI;

    protected String   m_note;

    @Override
    public void release()
    {
        super.release();
        m_context = null;
        m_resourceURI = null;
        m_note = null;
    }
    
    public IContext getContext() {
        return m_context;
}

    public void setContext(IContext context) {
        m_context = context;
}

    public IThingID getResourceURI() {
        return m_resourceURI;
}

    public void setResourceURI(IThingID resourceURI) {
        m_resourceURI = resourceURI;
}

    public String getNote() {
        return m_note;
}

    public void setNote(String note) {
        m_note = note;
}

}
