/*
 * Contract for a framework handler: a system handler with initialize, postInitialize and shutdown
 * hooks, a config element, a name, a performance token and a handler bean, which the base Handler
 * returns as null.
 */
package com.talrero.portal.framework;

import com.talrero.portal.system.ISystemHandler;
import com.talrero.portal.system.init.InitializationException;

import org.w3c.dom.Element;

public interface IHandler extends ISystemHandler {

	public void initialize(IManager manager, Element initElem, String name) throws FrameworkInitException;

	public void postInitialize() throws InitializationException;

	public void shutdown();

	public Element getConfigElem();

	public String getName();

	public Object getPerfToken();

	public IHandlerBean getHandlerBean() throws FrameworkException;
}
