/*
 * Carries the inputs of a command that marks a thing as anonymous or not: the target thing ID, the
 * anonymous flag and a recursive flag.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class SetAnonymousBean extends CommandBean
{
private static final long serialVersionUID = -3469371025240176172L;
protected IThingID m_thingID;
protected boolean m_recursive = false;
protected boolean m_anonymous = false;

/**
 * Restores the initial state after the superclass releases its own: a null thing ID and both flags
 * false, matching the field initializers.
 */
@Override
public void release()
{
	super.release();
	m_thingID = null;
	m_recursive = false;
	m_anonymous = false;
}

public IThingID getThingID()
{
	return m_thingID;
}

/**
 * @param thingID The thingID to set.
 */
public void setThingID(IThingID thingID)
{
	m_thingID = thingID;
}

/**
 * @return Returns the recursive.
 */
public boolean isRecursive()
{
	return m_recursive;
}

/**
 * @param recursive The recursive to set.
 */
public void setRecursive(boolean recursive)
{
	m_recursive = recursive;
}

public boolean isAnonymous()
{
	return m_anonymous;
}

public void setAnonymous(boolean anonymous)
{
	m_anonymous = anonymous;
}

}
