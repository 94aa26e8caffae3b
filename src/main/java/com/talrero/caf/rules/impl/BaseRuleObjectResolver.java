/*
 * Gives object resolvers a reflection-based way to read properties and call methods on arbitrary
 * objects. reflectInvoke tries candidate method names in a fixed order and then falls back on a
 * Map lookup. findMethod matches a name, argument count and argument types through isAssignable.
 * publicMethod finds an accessible declaration when the matching method belongs to a non-public
 * class. Exceptions thrown by the called method reach the caller unwrapped.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IRuleObjectResolver;
import com.talrero.caf.rules.RuleException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Base for object resolvers. Handles nothing by itself; subclasses decide which objects they
 * handle and may fall back on {@link #invokeWithReflection(String, Object, Object[])}.
 */
public abstract class BaseRuleObjectResolver implements IRuleObjectResolver
{
    public BaseRuleObjectResolver()
    {
    }

    public abstract boolean handlesObject(Object object) throws RuleException;

    public abstract Object invoke(String functionName, Object object, Object[] args) throws Exception;

    /**
     * Calls the public method of the object named functionName, or its getter ("get"/"is" +
     * name) taking the given arguments. A Map without a matching method answers an argument-less
     * call with the entry stored under the name.
     */
    public Object invokeWithReflection(String functionName, Object object, Object[] args) throws Exception
    {
        // Delegates to the static form, so code without a resolver instance uses the same lookup.
        return reflectInvoke(functionName, object, args);
    }

    public static Object reflectInvoke(String functionName, Object object, Object[] args) throws Exception
    {
        // A null target fails with a RuleException that names the function.
        if (object == null)
            throw new RuleException("Cannot call " + functionName + " on a null object");
        // Null args count as zero arguments, so only parameterless methods can match.
        Object[] callArgs = args == null ? new Object[0] : args;
        // Capitalizes only the first character, so "name" becomes "Name". An empty name stays
        // empty, which makes the candidates "", "get" and "is".
        String cap = functionName.isEmpty() ? functionName
            : Character.toUpperCase(functionName.charAt(0)) + functionName.substring(1);
        String[] names = { functionName, "get" + cap, "is" + cap };
        // an exact name first, then one that differs only in case ("dn" reaches getDN)
        for (int k = 0; k < names.length * 2; k++)
        {
            // k runs from 0 to 5. For k 0 to 2 it matches names[k] exactly; for k 3 to 5 it
            // matches names[k-3] ignoring case. For "total" the order is total, getTotal, isTotal,
            // then the same three names ignoring case.
            Method m = findMethod(object.getClass(), names[k % names.length], callArgs, k >= names.length);
            if (m != null)
            {
                try
                {
                    // The first method found is invoked, and no later candidate is tried, even if
                    // this call throws.
                    return m.invoke(object, callArgs);
                }
                catch (InvocationTargetException e)
                {
                    // The target's own exception is rethrown, so callers see, for example, an
                    // IllegalStateException from a getter rather than a reflection wrapper.
                    Throwable t = e.getTargetException();
                    if (t instanceof Exception)
                        throw (Exception)t;
                    // A thrown Error, or a missing target, leaves the InvocationTargetException
                    // itself as the thrown exception.
                    throw e;
                }
            }
        }
        // The map fallback applies only after every name has failed and only with no arguments.
        // For a map with key "size", the size() method wins over the entry. For the usual maps, an
        // absent key gives null.
        if (object instanceof Map && callArgs.length == 0)
        {
            return ((Map<?, ?>)object).get(functionName);
        }
        // For example, "java.util.Date.foo with 1 argument(s)".
        throw new NoSuchMethodException(object.getClass().getName() + "." + functionName
            + " with " + callArgs.length + " argument(s)");
    }

    /**
     * Scans public methods, inherited ones included, and skips static methods and those with a
     * different parameter count. It returns the first method whose every parameter accepts its
     * argument. With overloads, the winner depends on the order getMethods returns, which the
     * platform does not fix.
     */
    private static Method findMethod(Class<?> type, String name, Object[] args, boolean ignoreCase)
    {
        for (Method m : type.getMethods())
        {
            if (!(ignoreCase ? m.getName().equalsIgnoreCase(name) : m.getName().equals(name)) || m.getParameterCount() != args.length || Modifier.isStatic(m.getModifiers()))
                continue;
            Class<?>[] params = m.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < params.length && ok; i++)
            {
                // The loop stops at the first parameter that rejects its argument.
                ok = isAssignable(params[i], args[i]);
            }
            if (ok)
            {
                // a public method of a non-public class is reachable through its interface only
                if (!Modifier.isPublic(m.getDeclaringClass().getModifiers()))
                {
                    // Prefers the same method declared on a public superclass or interface,
                    // because invoking the non-public class's declaration directly would be
                    // refused access.
                    Method pub = publicMethod(type, m);
                    if (pub != null)
                        return pub;
                    // Used only when no public declaration exists.
                    m.setAccessible(true);
                }
                return m;
            }
        }
        return null;
    }

    /**
     * Searches the class itself when it is public, then its interfaces depth-first, then its
     * superclass. Recursion ends with null past Object, or past an interface, whose superclass is
     * null.
     */
    private static Method publicMethod(Class<?> c, Method m)
    {
        if (c == null)
            return null;
        if (Modifier.isPublic(c.getModifiers()))
        {
            try
            {
                Method found = c.getMethod(m.getName(), m.getParameterTypes());
                // getMethod can return a declaration inherited from a non-public class, so the
                // declaring class is checked again.
                if (Modifier.isPublic(found.getDeclaringClass().getModifiers()))
                    return found;
            }
            catch (NoSuchMethodException e)
            {
            }
        }
        for (Class<?> i : c.getInterfaces())
        {
            Method found = publicMethod(i, m);
            if (found != null)
                return found;
        }
        return publicMethod(c.getSuperclass(), m);
    }

    /**
     * Null fits any reference parameter but no primitive one.
     */
    private static boolean isAssignable(Class<?> param, Object arg)
    {
        if (arg == null)
            return !param.isPrimitive();
        if (param.isPrimitive())
        {
            if (param == int.class) return arg instanceof Integer;
            // Widening is partial: long also accepts Integer, and double accepts any Number, such
            // as Integer 3. int, float, short, byte and char need their exact wrapper, so an
            // Integer does not match a float parameter.
            if (param == long.class) return arg instanceof Long || arg instanceof Integer;
            if (param == boolean.class) return arg instanceof Boolean;
            if (param == double.class) return arg instanceof Number;
            if (param == float.class) return arg instanceof Float;
            if (param == short.class) return arg instanceof Short;
            if (param == byte.class) return arg instanceof Byte;
            if (param == char.class) return arg instanceof Character;
            return false;
        }
        // Reference parameters accept any instance of the type or a subtype.
        return param.isInstance(arg);
    }
}
