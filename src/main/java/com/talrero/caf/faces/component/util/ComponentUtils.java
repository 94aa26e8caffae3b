/*
 * Adapts a unified EL ValueExpression to the deprecated JSF ValueBinding API, so code that still
 * takes bindings can be handed expressions. wrapExpression returns a private wrapper that forwards
 * each call to the expression, evaluated against the ELContext of the FacesContext passed to that
 * call; getValue and setValue turn EL exceptions into the javax.faces.el exceptions the older API
 * declares.
 */
package com.talrero.caf.faces.component.util;

import java.io.Serializable;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;

/**
 * Component helpers.
 */
@SuppressWarnings("deprecation")
public class ComponentUtils
{
    /**
     * The expression as a (deprecated) ValueBinding; null for null.
     */
    public static ValueBinding wrapExpression(ValueExpression expression)
    {
        // Null in, null out, so an unset expression can be passed straight through without a
        // check.
        return expression == null ? null : new ExpressionValueBinding(expression);
    }

    private static class ExpressionValueBinding extends ValueBinding implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final ValueExpression m_expression;

        ExpressionValueBinding(ValueExpression expression)
        {
            m_expression = expression;
        }

        /**
         * The ELContext is looked up on every call rather than kept, so one wrapper can serve
         * across requests.
         */
        private static ELContext el(FacesContext context)
        {
            return context.getELContext();
        }

        @Override
        public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException
        {
            try
            {
                return m_expression.getValue(el(context));
            }
            catch (javax.el.PropertyNotFoundException e)
            {
                // javax.el.PropertyNotFoundException extends ELException, so its catch must come
                // before the ELException one; reversed, the second catch would not compile.
                throw new PropertyNotFoundException(e);
            }
            catch (ELException e)
            {
                throw new EvaluationException(e);
            }
        }

        @Override
        public void setValue(FacesContext context, Object value) throws EvaluationException, PropertyNotFoundException
        {
            try
            {
                m_expression.setValue(el(context), value);
            }
            catch (javax.el.PropertyNotFoundException e)
            {
                throw new PropertyNotFoundException(e);
            }
            catch (ELException e)
            {
                throw new EvaluationException(e);
            }
        }

        @Override
        public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException
        {
            return m_expression.isReadOnly(el(context));
        }

        @Override
        public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException
        {
            return m_expression.getType(el(context));
        }

        @Override
        public String getExpressionString()
        {
            // Needs no FacesContext; it returns the expression text as it was parsed.
            return m_expression.getExpressionString();
        }
    }
}
