package com.talrero.portal.framework.presentation.handlers;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IClassUpdateEvent;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.classmanager.IClassManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.script.JspC;
import com.talrero.rtl.util.DirectoryScanner;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.SystemPaths;
import com.talrero.rtl.util.obj.impl.ResourceSyncMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to provide methods common to all compilers
 */
public abstract class CompileHelper extends Handler implements IClassUpdateEvent.ISynchronousListener {

    /**
     * Loaded lazily by getClassManager and cleared again in shutdown.
     */
    private IClassManager m_classManager = null;

    /**
     * Supplies one lock per class name, so two threads never compile the same page at the same
     * time.
     */
    private ResourceSyncMap m_resourceSyncMap = new ResourceSyncMap();
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound " + "IEventContainerSupport");
        }
    }

    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException{
        super.init(componentData, phase);

        // Registered so a class update flushes the page cache; it is removed in shutdown before
        // the final flush.
        IClassUpdateEvent.SynchronousListeners.add(this);
    }

    @Override
    public void shutdown() {
        IClassUpdateEvent.SynchronousListeners.remove(this);

        flushPageCache();

        super.shutdown();
        m_classManager = null;
    }

    protected abstract List<?> parse(String uri, String className, String javaFile) throws Exception;

    protected abstract Object getPageFromCache(String file, boolean reload)
    throws Exception;

    protected abstract Object createAndCachePage(String file, Class<?> c)
    throws Exception;

    protected abstract void flushPageCache();


    /**
     * This method provides a group name for resource located by the compiler
     * @return the group name for this compiler
     */
    protected String getGroupName() {
        return "JSP";
    }

    protected String getSourceFileExtension() {
        // The component name doubles as the file extension; for example a component named "jsp"
        // gives ".jsp".
        return '.' + this.getComponentName();
    }

    /**
     * Call this method when a class update event happens
     *
     * @param ev
     *            the event.
     */
    public void onSynchronousEvent(IClassUpdateEvent ev) {
        if (logger.isDebugEnabled())
            logger.debug(this.getComponentName() + ". Flush pages cache");
        flushPageCache();
    }

    /**
     * This methods takes in a resource file and compiles it to java
     *
     * @param uri
     *            the uri to compile
     * @param parse
     *            if true, then parsing is done.
     * @param compile
     *            if true, then compiling is done.
     * @throws Exception
     *             if any arise
     */
    public void process(String uri, boolean parse, boolean compile) throws Exception {
        String webRoot = SystemPaths.getSystemPath("webroot");
        File file = new File(webRoot, uri);
        if (!file.exists())
            return;
        if (file.isDirectory()) {
            if (parse) {
                // Collects every matching source file under the directory, as paths relative to
                // webroot.
                String[] uris = FileUtil.getIncludedFiles(webRoot,
                        new String[] {PathUtil.removeStartingSlash(PathUtil.appendPath(uri, "/**/*" + this.getSourceFileExtension()))});
                for (int i = 0; i < uris.length; i++) {
                    // Backslashes are converted and a leading slash is added, so that class names
                    // are derived the same way as for single files.
                    String fileUri = PathUtil.ensureStartingSlash(uris[i].replace('\\', '/'));

                    String className = JspC.uriToClassName(fileUri);
                    String classFile = getClassManager().getFilePathForClass(className , this.getGroupName());
                    String javaFile = classFile.substring(0, classFile.lastIndexOf('.')) + ".java";

                    // One file that fails to parse is logged and skipped, so the rest of the
                    // directory is still processed.
                    try {
                        logger.debug("parsing: " + fileUri);
                        parse(fileUri, className, javaFile);
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }

            if (compile) {
                // To get the classesRoot path, pass a fake class name.
                String classesRoot = getClassManager().getFilePathForClass("fake", this.getGroupName());
                // truncate off fake.class to get the root path
                int i = classesRoot.lastIndexOf("fake.class");
                classesRoot = classesRoot.substring(0, i);
                compileJava(classesRoot, PathUtil.removeStartingSlash(PathUtil.appendPath(uri, "/**/*.java")));
            }

        } else {
            String className = JspC.uriToClassName(uri);
            // For a single file, compiling already includes parsing, so the parse-only mode is
            // used only when parse is set and compile is not.
            compile(uri, className, parse && !compile);
        }
    }

    /**
     *
     * @param uri
     * @return true if not in development mode, or if the compiled class file
     *         exists and is newer than the source page.
     */
    private boolean isUpToDate(String uri) {
        // Outside development mode pages are never rebuilt because of a changed timestamp.
        if (!PortalSystem.inDevMode()) {
            return true;
        }

        String className = JspC.uriToClassName(uri);
        String classFileName = getClassManager().getFilePathForClass(className, this.getGroupName());
        String webRoot = SystemPaths.getSystemPath("webroot");
        File uriFile = new File(webRoot, uri);
        File classFile = new File(classFileName);

        // A strictly newer class file is required; equal timestamps count as out of date.
        return classFile.exists()
        && uriFile.lastModified() < classFile.lastModified();

    }

    /**
     * This method gets the associated Page Object for the given UI file A
     * runnable Java class is created for a given page Failure to do so will
     * cause an error or exception.
     *
     * @param file
     *            the page file to render
     * @return the runnable page if creation succeeded
     * @throws Exception
     *             if anything went wrong
     */
    public Object getPage(String file, Locale loc) throws Exception {
        if (file == null) {
            return null;
        }
        try {
            // A name with no dot gets the default extension of this compiler.
            if (file.indexOf('.') == -1) {
                file = file + this.getSourceFileExtension();
            }

            file = getGlobalProvider().getResourceLoader().getResourceLocation(file, loc);
            String className = JspC.uriToClassName(file);
            boolean reload = !isUpToDate(file);
            Object page = null;
            // A reload skips the cache so the newly compiled class replaces the cached page.
            if (!reload) {
                page = getPageFromCache(file, reload);
            }
            if (page == null) {
                Class<?> c = null;
                if (reload) {
                    synchronized (m_resourceSyncMap.getLock(className)) {
                        try {
                            c = compile(file, className, false);
                        } catch (Exception e) {
                            logger.warn(e.getMessage(), e);
                            // In development mode a failed compile falls back to the previously
                            // loaded class, so the page still renders.
                            if (PortalSystem.inDevMode()) {
                                return createAndCachePage(file, ObjectUtil.getClass(className));
                            }
                            throw e;
                        }
                    }
                }
                else {
                    try {
                        // When the class is missing it is compiled under the per-class lock.
                        c = ObjectUtil.getClass(className);
                    } catch (ClassNotFoundException cnfe) {
                        synchronized (m_resourceSyncMap.getLock(className)) {
                            c = compile(file, className, false);
                        }
                    }
                }
                page = createAndCachePage(file, c);
            }
            return page;
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }


    /**
     * This method gets the associated Page Object for the given File. In
     * development mode compilation is automatic based on modification times of
     * related files
     *
     * @param file
     *            the page file to render
     * @return the runnable page if creation succeded
     * @throws Exception
     *             if anything went wrong
     */
    public Object getPage(String file) throws Exception {
        return getPage(file , null);
    }


    /**
     * This method compiles the specified UI file to Java
     *
     * @param file
     *            the file to compile
     * @throws Exception
     *             if handling failed
     * @return the compiled Class, null if parseOnly mode was specified
     */
    protected Class<?> compile(String file, String className, boolean parseOnly)
    throws Exception {
        // If the portlet context path is defined use it to remove the prefix from the file
        // where portlet JSPs are located
        String contextPath=null;
        try {
          IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
          contextPath=cp.getContextPath();
          // The context path prefix is removed so the file path matches the static UI path check
          // below.
          if(!contextPath.isEmpty() && file.startsWith(contextPath)) {
            file = file.substring(contextPath.length());
          }
        }
        catch(Exception ex) {
          logger.warn("Error trying to get context-path from Cluster provider while Compiling JSP file : "+file );
        }

        IComponentProvider presManager = this.getComponentProvider();
        String uiPath = (String) presManager.getComponentData().getProperties().get("staticUIPath");

        // Reject files whose canonical path is not under the user interface path
        File uiRoot = new File(uiPath);
        File fileObj = new File(file);
        String uiRootCanonicalPath = uiRoot.getCanonicalPath();
        String fileCanonicalPath   = fileObj.getCanonicalPath();

        // Refuses paths that resolve outside the UI root, for example a file reached through "..".
        String uiRootPrefix = uiRootCanonicalPath.endsWith(File.separator) ? uiRootCanonicalPath : uiRootCanonicalPath + File.separator;
        if ( !fileCanonicalPath.equals(uiRootCanonicalPath) && !fileCanonicalPath.startsWith(uiRootPrefix) ) throw new IllegalArgumentException();

        logger.debug("compiling: " + file);

        String groupName = this.getGroupName();
        String classFile = getClassManager().getFilePathForClass(className, groupName);
        String javaFile = classFile.substring(0, classFile.lastIndexOf('.')) + ".java";

        parse(file, className, javaFile);

        if (parseOnly)
            return null;

        // find java files dir.
        // before: javaFile = "d:/portal/classes/pages/abc.java";

        int i = javaFile.lastIndexOf("/classes/"); // the last "/classes/" is basic java
        // package start at (the class manager root, WEB-INF/classes, holds one too)
        int n = "/classes/".length();

        // Assumes the path contains "/classes/"; if it does not, lastIndexOf returns -1 and the
        // substring starts at the wrong place.
        String javaDir = javaFile.substring(0, i + n);
        String relativeJavaFile = javaFile.substring(i + n);

        compileJava(javaDir, relativeJavaFile);

        // The group is reloaded so getClass returns the newly compiled class instead of a stale
        // one.
        getClassManager().reloadClasses(groupName);
        return getClassManager().getClass(className);
    }

    // this method compile the generated java files.
    private void compileJava(String sourceDir, String includes)
    throws Exception {

        logger.debug("compile: " + sourceDir + " includes: " + includes);
        String javaEncoding = StringTools.SYSTEM_ENCODING;
        boolean keepGenerated = true;
        try {
            List<String> fileNameList = new ArrayList<String>();
            List<String> classNameList = new ArrayList<String>();
            File rootDir = new File(sourceDir);
            DirectoryScanner scanner = new DirectoryScanner(rootDir, includes, "");
            // init list with included java files
            List<String> includedFiles = scanner.getIncludedFiles();
            for (String relPath: includedFiles) {
                File file = new File(rootDir, relPath);
                if (file.exists()) {
                    String string = file.getCanonicalPath();
                    fileNameList.add(string);

                    // java/webdesigner/ -> webdesigner.
                    String className = string.substring(sourceDir.length(), string
                            .length()
                            - ".java".length());
                    className = className.replace('/', '.');
                    className = className.replace('\\', '.');

                    classNameList.add(className);
                }
            }

            if (logger.isTraceEnabled()) {
                logger.trace("compile fileList: \r\n"
                        + StringTools.toString(fileNameList, "\r\n"));

                logger.trace("compile classNameList: \r\n"
                        + StringTools.toString(classNameList, "\r\n"));
            }

            JDTJavaCompiler jdtJavaCompiler = new JDTJavaCompiler();
            jdtJavaCompiler.setDebug(PortalSystem.inDevMode() ? true : false);

            // Parse source version from system properties
            String sourceVersion = System.getProperty("build.sourceVM", "1.8");
            jdtJavaCompiler.setSourceVM(sourceVersion);

            // Parse target version from system properties
            String targetVersion = System.getProperty("build.targetVM", "1.8");
            jdtJavaCompiler.setTargetVM(targetVersion);

            ClassLoader classLoader = ObjectUtil.getClassLoader(true);

            JavacErrorDetail[] compile = null;
            // Compilations are serialized per helper instance.
            synchronized (this) {
                compile = jdtJavaCompiler.compile(javaEncoding, classLoader, fileNameList, classNameList, sourceDir);
            }
            // Every compiler error is gathered into a single exception message.
            if (compile != null && compile.length > 0) {
                StringBuilder errorReport = new StringBuilder();
                for (JavacErrorDetail javacErrorDetail : compile) {
                    if (errorReport.length() > 0)
                        errorReport.append("\r\n");
                    errorReport.append(String.format("Error compiling: %s @ Line #%d: %s\r\n",
                            javacErrorDetail.getJavaFileName(),
                            javacErrorDetail.getJavaLineNumber(),
                            javacErrorDetail.getErrorMessage()));
                }

                throw new PortalException(Framework.class, "POP.007.0003", new Object[] {
                        includes, errorReport.toString()});
            }

        } finally {
            // keepGenerated is always true here, so generated sources are never deleted.
            if (!keepGenerated) {
                // delete the generated java file
                File javaFile = new File(sourceDir, includes);
                if (javaFile.exists())
                    javaFile.delete();
            }
        }
    }

    public IClassManager getClassManager() {
        if (m_classManager == null) {
            m_classManager = PortalSystem.getComponentProvider(IClassManager.class);
        }
        return m_classManager;
    }
}
