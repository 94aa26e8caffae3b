/*
 * Gives portlets their own class as a subtype of Thing, with no fields or behaviour beyond Thing
 * and IPortlet.
 */
package com.talrero.portal.service.meta2.portlet.impl;

import com.talrero.portal.service.meta2.portlet.IPortlet;
import com.talrero.portal.service.meta2.thing.impl.Thing;

public class Portlet extends Thing implements IPortlet
{
	private static final long serialVersionUID = 7880298412114815502L;
}
