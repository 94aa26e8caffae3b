package com.talrero.portal.framework.dispatch.handlers;

import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.presentation.util.PortalJSONSerializer;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.ObjectUtil;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base handler for JSON interface
 */
public abstract class BaseJsonHandler extends DefaultHandler {

    /**
     * Creates a new instance of BaseJsonHandler
     */
    public BaseJsonHandler() {
        
    }
    
    /**
     * Names are matched case-sensitively against bean property names; the set is static and
     * mutable, so any change applies to every subclass.
     */
    protected static Set<String> PROPERTIES_TO_SKIP = new HashSet<String>
        (Arrays.asList(new String[] {"id", "name", "icon", "children", "class", "session", "data", "metaData", "thingView"}));
    
    public int handle(HttpServletRequest request, 
                      HttpServletResponse response) throws FrameworkException  {
        
        int responseCode = 0;
        
        try {
            IContext context = ContextFactory.acquireContext(request);
            response.setContentType("text/plain; charset=UTF-8");  //$NON-NLS-1$
            
            PrintWriter out = response.getWriter();
            
            responseCode = action(request, response, context, out);
        
        } catch (PortalException e) {
            // PortalException is always wrapped in a new FrameworkException, while other
            // throwables go through reuseOrWrap.
            throw new FrameworkException(e);
        } catch (Throwable t) {
            throw FrameworkException.reuseOrWrap(t);
        }

        return responseCode;
    }
    
    public abstract int action(HttpServletRequest request, HttpServletResponse response, IContext context, PrintWriter out) throws Exception;
    
    protected void printStartSecureJSON(PrintWriter out) {
        printStartSecureJSON(out,"{");
    }
    
    protected void printStartSecureJSON(PrintWriter out, String wrapper) {
        out.print("/*-secure-");
        out.println(wrapper);
    }
    
    protected void printEndSecureJSON(PrintWriter out) {
        printEndSecureJSON(out,"}");
    }
    protected void printEndSecureJSON(PrintWriter out, String wrapper) {
         out.println();
         out.print(wrapper);
         out.println("*/");
    }
    
    
    
    protected void printJSONProperties(IContext ctx, PrintWriter out, Object object) throws RtlException, PortalException {
        printJSONProperties(ctx, out, object, false);
    }
    
    /**
     * printedFirst says whether the caller already wrote a property; passing true puts a comma
     * before the first property written here.
     */
    protected void printJSONProperties(IContext ctx, PrintWriter out, Object object, boolean printedFirst) throws RtlException, PortalException {
        
        PortalJSONSerializer serializer = new PortalJSONSerializer();
        // The serializer and its stack are shared by every property in one call, and nesting stops
        // at depth 2.
        serializer.setMaxDepth(2);
        List<Object> stack = new ArrayList<Object>(2);
        try {
            PropertyDescriptor[] descriptors = ObjectUtil.getPropertyDescriptors(object.getClass());
            for (PropertyDescriptor descriptor  : descriptors) {
                String name = descriptor.getName();
                // The getter runs before the skip test, so even skipped properties are read.
                Object value = ObjectUtil.getProperty(object, name);
                if (shouldSkipProperty(name, value)) {
                    continue;
                }
                if (printedFirst) {
                    out.println(","); //$NON-NLS-1$
                } else {
                    printedFirst = true;
                }                
                
                JSUtils.jsonPropertyName(out, name);
                serializer.serialize(value, out, stack);
            }
        } catch (IOException e) {
            throw new PortalException(e);
        }
    }
    
    
    /**
     * Subclasses can override this to widen or narrow the skip rule; by default, null values are
     * never printed.
     */
    protected boolean shouldSkipProperty(String name, Object property) {
        return property == null || PROPERTIES_TO_SKIP.contains(name);
    }
}
