package com.talrero.portal.framework.impl;

import com.talrero.portal.framework.IHandler;
import com.talrero.portal.framework.IManager;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the web application managers (dispatch, session, auth, error, property editors): a
 * component provider whose components are its handlers. The web application calls postInitialize
 * once all managers are initialized; the handlers are post-initialized then.
 */
public abstract class Manager extends BaseProvider implements IManager
{
	@Override
	public void postInitialize() throws InitializationException
	{
		// A copy, as a handler may register further components while post-initializing.
		List<IComponent> components = new ArrayList<IComponent>(getComponents().values());
		for (IComponent component : components) {
			// Components that are not handlers are skipped. An exception from one handler stops
			// the loop, so the handlers after it are not post-initialized.
			if (component instanceof IHandler) {
				((IHandler) component).postInitialize();
			}
		}
	}
}
