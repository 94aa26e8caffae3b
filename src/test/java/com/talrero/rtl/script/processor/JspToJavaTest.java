/*
 * Builds a throwaway web root with a web.xml that maps the /test taglib URI to a descriptor naming
 * HelloTag. JspToJava turns /ui pages into Java source, which is compiled with the system compiler
 * against the test classpath. The page's _jspService then runs with dynamic-proxy servlet objects,
 * and the written body is compared. The checks cover scriptlets, expressions, declarations, page
 * imports, static includes resolved next to the including page, custom tags, rejection of a taglib
 * directive without a uri, and the inner class names that parse returns.
 */
package com.talrero.rtl.script.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talrero.rtl.script.gsp.GSPException;
import com.talrero.rtl.script.jsp.runtime.DCTagPoolBoy;

/** A /ui page is turned into Java by JspToJava, compiled with the JDK compiler and served. */
public class JspToJavaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by processor, so each test calls processor before writing any page.
     */
    private File web;

    /**
     * Creates the parent folders first, since pages live in ui/ subfolders that do not exist yet.
     */
    private void write(String path, String text) throws IOException {
        File f = new File(web, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes web.xml and the two descriptors, then passes the web root and the WEB-INF path to the
     * converter. The shortname t in test.tld matches the prefix the pages use.
     */
    private JspToJava processor() throws Exception {
        web = tmp.newFolder("web");
        write("WEB-INF/web.xml", "<web-app><taglib><taglib-uri>/test</taglib-uri>"
                + "<taglib-location>/WEB-INF/tlds/test.tld</taglib-location></taglib></web-app>");
        write("WEB-INF/tlds/jsp.tld", "<taglib><tlibversion>1.0</tlibversion><jspversion>1.2</jspversion><shortname>jsp</shortname></taglib>");
        write("WEB-INF/tlds/test.tld", "<taglib><tlibversion>1.0</tlibversion><jspversion>1.2</jspversion><shortname>t</shortname>"
                + "<tag><name>hello</name><tagclass>" + HelloTag.class.getName() + "</tagclass><bodycontent>empty</bodycontent>"
                + "<attribute><name>name</name><required>true</required><rtexprvalue>true</rtexprvalue></attribute></tag></taglib>");
        return new JspToJava(web.getPath(), new File(web, "WEB-INF").getPath());
    }

    /**
     * Compiles against the running classpath so the generated code sees DCJspPage, HelloTag and
     * the servlet API, and -proc:none skips annotation processing. The new loader delegates to the
     * test's loader, so shared classes are the same Class objects and the cast to HttpServlet
     * holds. newFolder("classes") allows one call per test.
     */
    private Class<?> compile(File javaFile, String className) throws Exception {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        File classes = tmp.newFolder("classes");
        StringWriter errors = new StringWriter();
        boolean ok = javac.getTask(errors, null, null,
                Arrays.asList("-d", classes.getPath(), "-cp", System.getProperty("java.class.path"), "-proc:none"), null,
                javac.getStandardFileManager(null, null, null).getJavaFileObjects(javaFile)).call();
        // On failure the message shows the compiler errors followed by the generated source.
        assertTrue(errors + source(javaFile), ok);
        return new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader()).loadClass(className);
    }

    private static String source(File javaFile) throws IOException {
        return new String(Files.readAllBytes(javaFile.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Answers each call from the map by method name, or by "name:arg" when the only argument is a
     * String. For example, getAttribute("__pool__boy") looks up "getAttribute:__pool__boy".
     * Unlisted calls return null, which throws NullPointerException for methods with a primitive
     * return type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (p, m, a) -> answers.get(m.getName() + (a != null && a.length == 1 && a[0] instanceof String ? ":" + a[0] : "")));
    }

    private static String serve(Class<?> page) throws Exception {
        Map<String, Object> app = new HashMap<String, Object>();
        // The tag pool is the only application attribute the fake context answers; any other
        // getAttribute gives null.
        app.put("getAttribute:__pool__boy", new DCTagPoolBoy());
        ServletContext context = fake(ServletContext.class, app);
        // Map.of rejects null values, so every answer given here is non-null.
        ServletConfig config = fake(ServletConfig.class, Map.of("getServletContext", context));
        HttpServlet servlet = (HttpServlet) page.getDeclaredConstructor().newInstance();
        servlet.init(config);

        StringWriter body = new StringWriter();
        // The request answers only getParameter("who"), with Bob.
        HttpServletRequest request = fake(HttpServletRequest.class, Map.of("getParameter:who", "Bob"));
        HttpServletResponse response = fake(HttpServletResponse.class, Map.of("getWriter", new PrintWriter(body)));
        // _jspService is invoked directly through reflection rather than through service.
        page.getMethod("_jspService", HttpServletRequest.class, HttpServletResponse.class).invoke(servlet, request, response);
        return body.toString();
    }

    @Test
    public void pageWithScriptsIncludeAndTagCompilesAndRuns() throws Exception {
        JspToJava jsp = processor();
        write("ui/part.jsp", "<i><%= request.getParameter(\"who\") %></i>");
        // Expected trace: twice(21) prints 42, the loop prints [0][1], part.jsp prints Bob from
        // the fake request, and the tag prints Hello Ann.
        write("ui/page.jsp", "<%@ page import=\"java.util.List,java.util.ArrayList\" %>"
                + "<%@ taglib uri=\"/test\" prefix=\"t\" %>"
                + "<%! int twice(int x) { return 2 * x; } %>"
                + "<b><%= twice(21) %></b><% List<String> l = new ArrayList<String>(); for (int i = 0; i < 2; i++) { %>[<%= i %>]<% } %>"
                + "<%@ include file=\"part.jsp\" %>|<t:hello name=\"Ann\"/>");
        // The class name ui.Page must match the package ui and class Page checked in the source.
        File javaFile = new File(tmp.getRoot(), "gen/ui/Page.java");

        // This page is named without .jsp, while the other tests add it; both forms are expected
        // to find the file.
        jsp.parse("ui/page", "ui.Page", javaFile.getPath());

        String source = source(javaFile);
        assertTrue(source, source.contains("package ui;"));
        assertTrue(source, source.contains("import java.util.ArrayList;"));
        assertTrue(source, source.contains("public class Page extends com.talrero.rtl.script.jsp.DCJspPage"));
        assertTrue(source, source.contains("int twice(int x) { return 2 * x; }"));
        assertTrue(source, source.contains("out.print( twice(21) );"));
        assertTrue(source, source.contains("out.print( request.getParameter(\"who\") );"));
        assertTrue(source, source.contains("new " + HelloTag.class.getName() + "();"));
        assertTrue(source, source.contains(".setName(\"Ann\");"));
        assertEquals("<b>42</b>[0][1]<i>Bob</i>|Hello Ann", serve(compile(javaFile, "ui.Page")));
    }

    @Test
    public void includesAreFoundNextToTheIncludingPage() throws Exception {
        JspToJava jsp = processor();
        write("ui/sub/inc.jsp", "inner");
        // The include names only inc.jsp, yet it is found in ui/sub next to the page.
        write("ui/sub/page.jsp", "a<%@ include file=\"inc.jsp\" %>b");
        File javaFile = new File(tmp.getRoot(), "gen/P.java");

        // P has no package, so the generated source lands directly in gen.
        jsp.parse("ui/sub/page.jsp", "P", javaFile.getPath());

        assertEquals("ainnerb", serve(compile(javaFile, "P")));
    }

    @Test
    public void taglibDirectiveWithoutUriIsRejected() throws Exception {
        JspToJava jsp = processor();
        // A prefix without a uri gives no tag library to look up, so parse is expected to throw
        // GSPException.
        write("ui/bad.jsp", "<%@ taglib prefix=\"t\" %>x");

        try {
            jsp.parse("ui/bad.jsp", "Bad", new File(tmp.getRoot(), "gen/Bad.java").getPath());
            fail("taglib without uri accepted");
        } catch (GSPException expected) {
        }
    }

    @Test
    public void declaredInnerClassesAreReported() throws Exception {
        JspToJava jsp = processor();
        // Declares a static nested class, and the expression prints the boolean true.
        write("ui/inner.jsp", "<%! static class Row { int x; int y; } %><%= new Row() != null %>");

        File javaFile = new File(tmp.getRoot(), "gen/Inner.java");
        // parse returns the names of classes declared in the page, here only Row.
        assertEquals(Arrays.asList("Row"), jsp.parse("ui/inner.jsp", "Inner", javaFile.getPath()));
        assertEquals("true", serve(compile(javaFile, "Inner")));
    }
}
