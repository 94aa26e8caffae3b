package com.talrero.rtl.script.jsp;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of the Java classes generated from pages (see DCJspLanguage); the generated class
 * supplies _jspService.
 */
public abstract class DCJspPage extends HttpServlet implements HttpJspPage {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(DCJspPage.class);

    /**
     * Called once after init; pages may override it to set up state.
     */
    @Override
    public void jspInit() {
        logger.debug("page {} initialized", getClass().getName());
    }

    /**
     * Called once before the page is discarded; pages may override it to free state.
     */
    @Override
    public void jspDestroy() {
        logger.debug("page {} destroyed", getClass().getName());
    }

    @Override
    public void destroy() {
        jspDestroy();
        super.destroy();
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        _jspService(request, response);
    }

    @Override
    public abstract void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException;
}
