package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.util.LogUtils;

import java.io.Serializable;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Common base of the managed beans: expression evaluation, declarative data bindings and error
 * reporting against the current FacesContext.
 */
public abstract class BaseFacesBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    public FacesContext getFacesContext()
    {
        // Null outside a Faces request. The helpers below then throw NullPointerException.
        return FacesContext.getCurrentInstance();
    }

    /**
     * The value of a #{...} expression (or the text itself when it holds no expression).
     */
    public Object resolveExpression(String expression)
    {
        FacesContext fc = getFacesContext();
        ELContext el = fc.getELContext();
        // Expected type Object, so the result is not coerced.
        ValueExpression ve = fc.getApplication().getExpressionFactory().createValueExpression(el, expression, Object.class);
        return ve.getValue(el);
    }

    /**
     * Applies data bindings: each row is {target expression, source} where the source is an
     * expression or a literal. The target object, when given, is reachable in the expressions
     * under targetName for the duration of the call. With continueOnError a failing row is
     * logged and the others still applied; with onlyIfNull a target that already has a value is
     * left alone.
     */
    public void resolveDataBinding(String[][] bindings, Object target, String targetName, boolean continueOnError,
        boolean onlyIfNull)
    {
        // Null or empty bindings return at once, leaving the request map untouched.
        if (bindings == null || bindings.length == 0)
            return;
        FacesContext fc = getFacesContext();
        ELContext el = fc.getELContext();
        Map<String, Object> requestMap = fc.getExternalContext().getRequestMap();
        Object previous = null;
        // The target is published only when both the object and its name are given.
        boolean publish = target != null && targetName != null;
        if (publish)
            previous = requestMap.put(targetName, target);
        try
        {
            for (String[] binding : bindings)
            {
                // Rows with fewer than two entries are skipped silently.
                if (binding == null || binding.length < 2)
                    continue;
                try
                {
                    ValueExpression targetExpr = fc.getApplication().getExpressionFactory()
                        .createValueExpression(el, binding[0], Object.class);
                    // With onlyIfNull the target is read first. A failure of that read is handled
                    // like any other failing row.
                    if (onlyIfNull && targetExpr.getValue(el) != null)
                        continue;
                    // The source is coerced to the target's type. When the type is unknown, Object
                    // is used and no coercion happens.
                    Class<?> type = targetExpr.getType(el);
                    ValueExpression sourceExpr = fc.getApplication().getExpressionFactory()
                        .createValueExpression(el, binding[1], type != null ? type : Object.class);
                    targetExpr.setValue(el, sourceExpr.getValue(el));
                }
                catch (RuntimeException e)
                {
                    // Without continueOnError the first failure propagates. Rows already applied
                    // stay applied, and the request map is still restored.
                    if (!continueOnError)
                        throw e;
                    LogUtils.log("Data binding " + binding[0] + " failed", e);
                }
            }
        }
        finally
        {
            if (publish)
            {
                // When there was no earlier attribute, the name is removed so the target does not
                // outlive the call.
                if (previous != null)
                    requestMap.put(targetName, previous);
                else
                    requestMap.remove(targetName);
            }
        }
    }

    public UIComponent findComponentInRoot(String id)
    {
        UIViewRoot root = getFacesContext().getViewRoot();
        // Null when there is no view root yet or no component has the id.
        return root != null ? root.findComponent(id) : null;
    }

    public void error(Throwable t)
    {
        ContextUtils.error(t);
    }

    public void log(Throwable t)
    {
        LogUtils.log(t);
    }
}
