/*
 * Carries the inputs of a move command: the item, its destination parent and an optional new name,
 * where null keeps the existing name.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class MoveThingBean extends CommandBean
{
    private static final long serialVersionUID = -8874317314842637215L;

    /**
     * Clears all three fields after the base release, so a released bean holds no item, parent or
     * name from its previous use.
     */
    public void release()
    {
        super.release();
        m_thingID = null;
        m_parentID = null;
        m_newName = null;
    }

    public IThingID getThingID()
    {
        return m_thingID;
    }

    public void setThingID(IThingID thingID)
    {
        m_thingID = thingID;
    }

    public IThingID getParentID()
    {
        return m_parentID;
    }

    public void setParentID(IThingID parentID)
    {
        m_parentID = parentID;
    }

    public String getNewName()
    {
        return m_newName;
    }

    public void setNewName(String newName)
    {
        m_newName = newName;
    }

    /**
     * Fields are protected, so subclasses can read them directly.
     */
    protected IThingID m_thingID;
    protected IThingID m_parentID;
    protected String m_newName;

}
