/*
 * Rule-object resolver that lets rule expressions evaluate JSF EL in a portlet application's faces
 * context. handlesObject claims any String that starts with "caf". invoke turns that string into a
 * web app ID and finds the portlet application. It then makes a faces context for that application
 * current, evaluates args[0] and restores the previous context and class loader. evaluate tries
 * the expression as a value first and falls back to a no-argument method call.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.faces.application.CAFMethodExpression;
import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseRuleObjectResolver;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.system.PortalSystem;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskRuleResolver extends BaseRuleObjectResolver {
	private Logger logger;

	public TaskRuleResolver() {
		logger = LoggerFactory.getLogger(this.getClass());
	}

	public boolean handlesObject(Object object) throws RuleException {
		if ((object instanceof String)) {
			String text = object.toString();

			if (text.startsWith("caf")) {
				return true;
			}
		}
		return false;
	}

	public Object invoke(String functionName, Object object, Object[] args)
			throws PortalException, RuleException {
		String webAppID = object.toString();
		// Drops the first five and last two characters, so a 12-character string yields its
		// characters 5 to 9. A string shorter than 7 characters makes substring throw.
		webAppID = webAppID.substring(5, webAppID.length() - 2);

		IWebApplication webapp = PortalSystem
				.getComponentProvider(IWebApplication.class);
		IPortletContainer container = webapp.getPortletContainer();
		IPortletApplication app = container.getPortletApplication(webAppID);
		// An unknown application ID becomes a RuleException carrying the ID and function name.
		if (app == null) {
			throw new RuleException("POP.012.0004.wm_xt_portalrules", new Object[] { webAppID,
					functionName });
		}

		FacesContext fc = null;
		Object result = null;
		// Both are captured before switching. The class loader is always restored, but the faces
		// context only when one was obtained.
		FacesContext origContext = FacesContext.getCurrentInstance();
		ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();
		fc = TaskRulesResolverHelper.getFacesContext(webAppID, app.getServletContext());
		// With no faces context, nothing is evaluated and the result is null.
		if (fc != null) {
			try {
				ContextUtils.setCurrentFacesContext(fc);
			} catch (Exception e) {
				throw new RuleException("POP.012.0004.wm_xt_portalrules", new Object[] { webAppID,
						functionName });
			}
			// Only the first argument is used, as the text of the EL expression.
			String bindingExpression = args[0].toString();
			result = evaluate(fc, bindingExpression);
			// evaluate catches its own exceptions, so this release-and-restore step is reached
			// after any evaluation outcome.
			try {
				fc.release();
				ContextUtils.setCurrentFacesContext(origContext);
			} catch (Exception e) {
				throw new RuleException("POP.012.0004.wm_xt_portalrules", new Object[] { webAppID,
						functionName });
			}
		}

		Thread.currentThread().setContextClassLoader(origClassLoader);
		return result;
	}

	/**
	 * Any exception is logged and null is returned, because value is still null whenever either
	 * expression throws. A value expression that yields null falls through to the method attempt.
	 */
	private Object evaluate(FacesContext fc, String expression) throws RuleException {
		Object value = null;
		try {
			ELContext elContext = fc.getELContext();
			ExpressionFactory expressionFactory = fc.getApplication().getExpressionFactory();
			ValueExpression valueBinding = expressionFactory.createValueExpression(elContext,
					expression, Object.class);
			// CAF expressions have their warnings suppressed during the call, and the flag is
			// switched off afterwards.
			if (((Object) valueBinding instanceof CAFValueExpression)) {
				((CAFValueExpression) (Object) valueBinding).setShouldSuppressWarning(true);
			}
			value = valueBinding.getValue(elContext);

			if (((Object) valueBinding instanceof CAFValueExpression)) {
				((CAFValueExpression) (Object) valueBinding).setShouldSuppressWarning(false);
			}

			if (value == null) {
				MethodExpression methodBinding = expressionFactory.createMethodExpression(elContext,
						expression, Object.class, new Class[0]);
				if (((Object) methodBinding instanceof CAFMethodExpression)) {
					((CAFMethodExpression) (Object) methodBinding).setShouldSuppressWarning(true);
				}
				value = methodBinding.invoke(elContext, null);

				if (((Object) methodBinding instanceof CAFMethodExpression)) {
					((CAFMethodExpression) (Object) methodBinding).setShouldSuppressWarning(false);
				}
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}

		return value;
	}
}
