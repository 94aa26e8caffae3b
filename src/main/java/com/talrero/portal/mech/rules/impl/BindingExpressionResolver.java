package com.talrero.portal.mech.rules.impl;

import com.talrero.caf.faces.application.CAFMethodExpression;
import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IBindingExpressionEvaluator;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.RuleException;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.MethodNotFoundException;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates binding expressions through the EL of a faces context.
 */
public class BindingExpressionResolver implements IBindingExpressionEvaluator {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Read once at class load from a system property; when true, evaluation errors are logged at
	 * debug level only and the method returns the value so far, usually null.
	 */
	private static final boolean errorIgnore = Boolean.getBoolean("task.service.error.ignore");
	// Faces context whose EL context and expression factory are used for evaluation
	private FacesContext m_facesContext;

	public BindingExpressionResolver(FacesContext facesContext)
	{
		m_facesContext = facesContext;
	}

	/**
	 * Note that when evaluating a method, we set the <code>shouldSuppressWarning</code> flag to <b>false</b> for the
	 * duration of the evaluation of the method body. The previous setting is restored afterwards.
	 */
	@SuppressWarnings("unused")
	public Object evaluate(IRuleContext ruleContext, IBindingExpression bindingExpression, String expression) throws RuleException {
		Object value = null;
		try {
			ELContext elContext = m_facesContext.getELContext();
			ExpressionFactory expressionFactory = m_facesContext.getApplication().getExpressionFactory();
			ValueExpression ve = expressionFactory.createValueExpression(elContext, expression, Object.class);
			// False by default so the finally block restores a sane value if creating the
			// expression state fails before it is read.
			boolean oldSuppressWarning = false;
			try {
				if (ve instanceof CAFValueExpression) {
					oldSuppressWarning = ((CAFValueExpression)ve).getShouldSuppressWarning();
					((CAFValueExpression)ve).setShouldSuppressWarning(true);
					value = ((CAFValueExpression)ve).getCAFValue(elContext);
				}
				else
					value = ve.getValue(elContext);
				return value;
			}
			catch (PropertyNotFoundException e) {
				bindingExpression.setMethod(true);
			}
			finally {
				if (ve instanceof CAFValueExpression) {
					((CAFValueExpression)ve).setShouldSuppressWarning(oldSuppressWarning);
				}
			}
			// The value evaluation threw a PropertyNotFoundException, so
			// interpret the expression as a method call and evaluate it as such.
			if (bindingExpression.isMethod()) {
				MethodExpression me = expressionFactory.createMethodExpression(elContext, expression, null, new Class[0]);
				// Resolve the method before invoking it; an unknown method evaluates to null.
				try {
					// Resolving first separates an unknown method, which yields null without
					// logging, from a failure inside the method body, which goes to the outer
					// handler.
					me.getMethodInfo(elContext);
				}
				catch (MethodNotFoundException e) {
					return null;
				}
				boolean oldSuppressWarning2 = false;
				if (me instanceof CAFMethodExpression) {
					oldSuppressWarning2 = ((CAFMethodExpression)me).getShouldSuppressWarning();
					((CAFMethodExpression)me).setShouldSuppressWarning(false);
				}
				try {
					value = me.invoke(elContext, null);
				}
				finally {
					if (me instanceof CAFMethodExpression)
						((CAFMethodExpression)me).setShouldSuppressWarning(oldSuppressWarning2);
				}
			}
			return value;
		}
		catch (Exception e) {
			if (logger.isDebugEnabled()){
				logger.debug(e.getMessage(), e);		
			}
			if(!errorIgnore) {
				throw new RuleException(e);
			}
		}
		return value;
	}
}
