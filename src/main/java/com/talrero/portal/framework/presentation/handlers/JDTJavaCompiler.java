package com.talrero.portal.framework.presentation.handlers;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles generated Java sources (compiled pages) in process, with the platform Java compiler.
 * Class files are written next to the sources, under the source root. The class path is the
 * system class path plus the URLs of the URL class loaders in the given loader's chain.
 */
public class JDTJavaCompiler
{
    /**
     * Defaults: Java 1.8 source and target, and no debug information (-g:none).
     */
    private boolean m_debug = false;
    private String m_sourceVM = "1.8";
    private String m_targetVM = "1.8";

    public void setDebug(boolean debug)
    {
        m_debug = debug;
    }

    public void setSourceVM(String sourceVM)
    {
        m_sourceVM = sourceVM;
    }

    public void setTargetVM(String targetVM)
    {
        m_targetVM = targetVM;
    }

    /**
     * @param encoding the encoding of the source files
     * @param classLoader the loader whose classes the sources use
     * @param fileNames the source files
     * @param classNames the names of the classes the files define, in the same order
     * @param sourceDir the source root; the class files are written below it
     * @return the compile errors, empty when the compile succeeded
     */
    public JavacErrorDetail[] compile(String encoding, ClassLoader classLoader, List<String> fileNames,
            List<String> classNames, String sourceDir)
    {
        List<JavacErrorDetail> errors = new ArrayList<JavacErrorDetail>();
        // This is null on a runtime without a compiler; then each file gets one line-0 error and
        // nothing is compiled.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null)
        {
            for (String fileName : fileNames)
                errors.add(new JavacErrorDetail(fileName, 0, "No Java compiler is available in this runtime"));
            return errors.toArray(new JavacErrorDetail[errors.size()]);
        }

        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        // An unknown encoding name throws here, outside the try, so the exception reaches the
        // caller instead of the error list.
        Charset charset = encoding != null ? Charset.forName(encoding) : Charset.defaultCharset();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, Locale.getDefault(), charset))
        {
            Iterable<? extends JavaFileObject> units = fileManager.getJavaFileObjectsFromStrings(fileNames);
            List<String> options = new ArrayList<String>();
            options.add("-classpath");
            options.add(getClassPath(classLoader));
            options.add("-d");
            // Class files go under sourceDir, in their package directories.
            options.add(sourceDir);
            options.add("-source");
            options.add(m_sourceVM);
            options.add("-target");
            options.add(m_targetVM);
            options.add("-nowarn");
            options.add(m_debug ? "-g" : "-g:none");
            if (encoding != null)
            {
                options.add("-encoding");
                options.add(encoding);
            }
            // The boolean from call() is not used; success means no ERROR diagnostics. Warnings
            // and notes are dropped below.
            compiler.getTask(null, fileManager, diagnostics, options, null, units).call();
        }
        catch (Exception e)
        {
            // Any exception becomes one line-0 error on the first file, or on sourceDir when there
            // are no files; a null message reads "null".
            errors.add(new JavacErrorDetail(fileNames.isEmpty() ? sourceDir : fileNames.get(0), 0, String.valueOf(e.getMessage())));
        }

        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics())
        {
            if (diagnostic.getKind() != Diagnostic.Kind.ERROR)
                continue;
            // Diagnostics without a source file, such as those for bad options, are filed under
            // sourceDir.
            String fileName = diagnostic.getSource() != null ? diagnostic.getSource().getName() : sourceDir;
            // The line is Diagnostic.NOPOS (-1) when the compiler gives no position.
            errors.add(new JavacErrorDetail(fileName, (int) diagnostic.getLineNumber(), diagnostic.getMessage(Locale.getDefault())));
        }
        return errors.toArray(new JavacErrorDetail[errors.size()]);
    }

    private static String getClassPath(ClassLoader classLoader)
    {
        // Insertion order is kept and duplicates are dropped. The given loader's URLs come first,
        // then its parents', then the servlet API, then the system class path. javac takes a class
        // from the first entry that holds it.
        Set<String> entries = new LinkedHashSet<String>();
        for (ClassLoader cl = classLoader; cl != null; cl = cl.getParent())
        {
            if (cl instanceof URLClassLoader)
            {
                for (URL url : ((URLClassLoader) cl).getURLs())
                {
                    // Only file URLs can go on a javac class path; other URLs are skipped.
                    if ("file".equals(url.getProtocol()))
                    {
                        try
                        {
                            // toURI decodes escapes such as %20; the raw URL path is the fallback
                            // when the URL is not a valid URI.
                            entries.add(new File(url.toURI()).getPath());
                        }
                        catch (Exception e)
                        {
                            entries.add(url.getPath());
                        }
                    }
                }
            }
        }
        // The servlet API of the compiled pages comes from an OSGi bundle that neither the chain nor
        // the system class path lists, so the file it was loaded from is added.
        CodeSource servletApi = javax.servlet.Servlet.class.getProtectionDomain().getCodeSource();
        if (servletApi != null && servletApi.getLocation() != null && "file".equals(servletApi.getLocation().getProtocol()))
        {
            try
            {
                entries.add(new File(servletApi.getLocation().toURI()).getPath());
            }
            catch (Exception e)
            {
                entries.add(servletApi.getLocation().getPath());
            }
        }
        String systemClassPath = System.getProperty("java.class.path");
        if (systemClassPath != null && systemClassPath.length() > 0)
        {
            for (String entry : systemClassPath.split(File.pathSeparator))
                entries.add(entry);
        }
        return String.join(File.pathSeparator, entries);
    }
}
