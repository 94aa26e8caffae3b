/*
 * Writes .nbsp pages into a temporary web root, turns them into Java with NbspToJava, compiles
 * that Java with the system compiler and instantiates it as an NBSPage. The page is then rendered
 * twice with different who values. The expected text shows the leading declaration and the blank
 * line producing no output. Quotes, a non-ASCII letter and a backslash stay as written, loops and
 * includes are inlined, and an unknown tag's attribute is written with single quotes and an
 * escaped less-than sign.
 */
package com.talrero.rtl.script.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talrero.rtl.script.nbsp.NBSPage;

/** An .nbsp page is turned into a NBSPage subclass, compiled with the JDK compiler and rendered. */
public class NbspToJavaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File web;

    /**
     * Creates parent folders first, since pages go into a ui/ subfolder.
     */
    private void write(String path, String text) throws IOException {
        File f = new File(web, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Derives the output path from the class name, e.g. ui.Page becomes gen/ui/Page.java, then
     * converts, compiles and loads the page. The loader delegates to the test's loader, so the
     * cast to NBSPage uses the same class.
     */
    private NBSPage compile(String page, String className) throws Exception {
        File javaFile = new File(tmp.getRoot(), "gen/" + className.replace('.', '/') + ".java");
        new NbspToJava(web.getPath(), new File(web, "WEB-INF").getPath()).parse(page, className, javaFile.getPath());

        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // An unnamed new folder per call, so compile can be called more than once in a test.
        File classes = tmp.newFolder();
        StringWriter errors = new StringWriter();
        boolean ok = javac.getTask(errors, null, null,
                Arrays.asList("-d", classes.getPath(), "-cp", System.getProperty("java.class.path"), "-proc:none"), null,
                javac.getStandardFileManager(null, null, null).getJavaFileObjects(javaFile)).call();
        // On failure the message shows the compiler errors followed by the generated source.
        assertTrue(errors + new String(Files.readAllBytes(javaFile.toPath()), StandardCharsets.UTF_8), ok);
        ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
        return (NBSPage) loader.loadClass(className).getDeclaredConstructor().newInstance();
    }

    /**
     * Call order is init, then the parameters including the PARAM_OUT writer, then render, which
     * writes into the StringWriter.
     */
    private static String render(NBSPage page, String who) throws Exception {
        page.init(null);
        page.set("who", who);
        StringWriter out = new StringWriter();
        page.set(NBSPage.PARAM_OUT, out);
        page.render();
        return out.toString();
    }

    @Test
    public void pageWithImportsScriptsAndIncludeCompilesAndRenders() throws Exception {
        web = tmp.newFolder("web");
        write("ui/part.nbsp", "<em><%= get(\"who\") %></em>");
        // The include path starts at the web root ("ui/part.nbsp"), unlike the JSP test, where
        // includes are relative to the page.
        write("ui/page.nbsp", "<%! int twice(int x) { return 2 * x; } %>\n  \n"
                + "<%@ page import=\"java.util.List,java.util.ArrayList\" %><p>\"\u00e9\"\\<%= twice(21) %><% List<String> l = new ArrayList<String>(); for (int i = 0; i < 2; i++) { %>[<%= i %>]<% } %>"
                + "<%@ include file=\"ui/part.nbsp\" %><x:tag a=\"1<2\"></x:tag></p>");

        NBSPage page = compile("ui/page", "ui.Page");

        // Trace: twice(21) gives 42, the loop gives [0][1], and the included part prints the who
        // value.
        assertEquals("<p>\"\u00e9\"\\42[0][1]<em>Bob</em><x:tag a='1&lt;2'></x:tag></p>", render(page, "Bob"));
        // The same instance rendered again with a new who and a new writer must show only the new
        // value.
        assertEquals("<p>\"\u00e9\"\\42[0][1]<em>Ann</em><x:tag a='1&lt;2'></x:tag></p>", render(page, "Ann"));
    }
}
