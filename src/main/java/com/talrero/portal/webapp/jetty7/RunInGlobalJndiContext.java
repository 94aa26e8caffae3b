package com.talrero.portal.webapp.jetty7;

import com.talrero.caf.faces.context.ContextUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jetty.server.handler.ContextHandler;

/**
 * This class can be used to execute some of the code in global JNDI context.
 * 
 * <p>
 * The code currently clears FacesContextDetails and changes ClassLoader of the
 * execution thread to the one where RunInGlobalJndiContext came from, then
 * executes the runnable through {@link ContextHandler#handle(Runnable)}.
 * The original ClassLoader and FacesContextDetails are restored afterwards.
 * 
 */
public class RunInGlobalJndiContext {

	public static void run(final Runnable runnable) throws InvocationTargetException {
		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		// Faces details are cleared so the runnable does not see the caller's Faces context; they
		// are restored in finally.
		ContextUtils.FacesContextDetails oldFC = ContextUtils.clearFacesContextDetails();
		try {
			Thread.currentThread().setContextClassLoader(RunInGlobalJndiContext.class.getClassLoader());
			ContextHandler fakeContextHandler = new FakeContextHandler();
			fakeContextHandler.handle(runnable);
		} catch (Throwable t) {
			// Every failure, errors included, reaches the caller wrapped in
			// InvocationTargetException.
			throw new InvocationTargetException(t);
		} finally {
			if (oldFC != null) {
				ContextUtils.restoreFacesContextDetails(oldFC);
			}
			Thread.currentThread().setContextClassLoader(oldCL);
		}
	}
	
	static class FakeContextHandler extends ContextHandler {

		public FakeContextHandler() {
			// With no servlet context, the runnable runs outside any web app's context.
			_scontext = null; // handler without a servlet context
		}
	}
}
