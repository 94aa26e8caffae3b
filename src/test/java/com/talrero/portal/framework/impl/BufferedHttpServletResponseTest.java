/*
 * Checks that BufferedHttpServletResponse keeps what a page writes in its own internal stream, and
 * that both resetBuffer and reset discard the content written so far. The wrapped response is a
 * proxy that returns null for every call, so output can only be seen through
 * getInternalOutputStream.
 */
package com.talrero.portal.framework.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The buffered body a page writes before it is reset. */
public class BufferedHttpServletResponseTest {

    @Test
    public void resetDropsTheContentBufferedSoFar() throws Exception {
        HttpServletResponse real = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null);
        BufferedHttpServletResponse response = new BufferedHttpServletResponse(real);
        response.getWriter().print("partial");
        response.resetBuffer();
        response.getWriter().print("error");
        // After resetBuffer only "error" remains, and after reset only "page" remains. A writer
        // taken again after either call still writes into the internal buffer.
        assertEquals("error", ((ByteArrayOutputStream) response.getInternalOutputStream()).toString("UTF-8"));
        response.reset();
        response.getWriter().print("page");
        assertEquals("page", ((ByteArrayOutputStream) response.getInternalOutputStream()).toString("UTF-8"));
    }
}
