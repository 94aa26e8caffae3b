/*
 * Builds a class path from system properties and the installation's directory layout, wraps it in
 * a BootstrapClassLoader and reflectively calls main of either the stop class or the configured
 * start class. initSystemProperties runs first: it fills in the home-directory properties, points
 * java.io.tmpdir at the server's temp folder and replaces two SSL password properties with the
 * result of a reflective decrypt call. When the launching jar's manifest carries a Class-Path, the
 * prepend, updates and installation-wide roots are left out. The new loader is the thread's
 * context loader only for the duration of the call, and every failure is printed rather than
 * thrown.
 */
package com.talrero.portal.system.start;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Main {

    private boolean DEBUG = Boolean.getBoolean("debug");

    /**
     * Static fields are read once at class initialisation, so the properties set later by
     * initSystemProperties do not change them; PORTAL_HOME stays ".." unless given on the command
     * line.
     */
    private static String START_MAIN_CLASS = System.getProperty("main.class", "com.talrero.portal.system.PortalSystem");

    private static String STOP_MAIN_CLASS = "com.talrero.portal.system.stop.Main";

    private static String PORTAL_HOME = System.getProperty("portal.home", System.getProperty("portal.distDir", ".."));

    private static String SERVER_NAME = System.getProperty("server.name", "default");

    private static String LIB_DIR = System.getProperty("lib.dir");

    /**
     * The default sits beside the portal home, so with PORTAL_HOME ".." it resolves to
     * "../../common".
     */
    private static String COMMON_HOME = System.getProperty("common.home", PORTAL_HOME+"/../common");

    private static String PREPEND_ROOTS = System.getProperty("prepend.cp");

    private static String APPEND_ROOTS =  System.getProperty("append.cp");


    private boolean hasManifestClassPath = false;
    
    /**
     * Static so that decrypt and getBootstrapClassLoader can see it; null until start builds it.
     */
    private static BootstrapClassLoader bootstrapClassLoader;

    public static void main(final String[] args) {
	new Main().start(args);
    }

    public static void initSystemProperties() {
	try {
	    File portalHome = new File(PORTAL_HOME);
	    if (portalHome.exists()) {
		if(System.getProperty("portal.distDir")==null) System.setProperty("portal.distDir", portalHome.getCanonicalPath());
		if(System.getProperty("portal.home")==null) System.setProperty("portal.home", portalHome.getCanonicalPath());
	    }
	    
	    String serverHomePath = System.getProperty("server.home");
	    File serverHome = null;
	    if (serverHomePath != null) {
		serverHome = new File(serverHomePath);
	    } else {
		// Without server.home the default is PORTAL_HOME/server/SERVER_NAME, e.g.
		// "../server/default".
		serverHome = new File(PORTAL_HOME, "server/" + SERVER_NAME);
	    }	
	    if (serverHome.exists()) {
		File temp = new File(serverHome, "temp");
		// Unlike the other properties here, tmpdir is overwritten even when already set.
		System.setProperty("java.io.tmpdir", temp.getCanonicalPath());

		if ( System.getProperty("portal.rootDir")==null ) System.setProperty("portal.rootDir", serverHome.getCanonicalPath());
		if ( System.getProperty("server.home")==null ) System.setProperty("server.home", serverHome.getCanonicalPath());
	    } 

	    // When reached from start, the loader does not exist yet, so decrypt resolves its cipher
	    // class through Class.forName on the launcher's own class path.
	    decrypt("javax.net.ssl.trustStorePassword");		
	    decrypt("javax.net.ssl.keyStorePassword");		
	} catch (IOException e) {
	    // An IOException from getCanonicalPath skips every later step, including both decrypt
	    // calls.
	    e.printStackTrace();
	}
    }

    /**
     * Launch the main class
     * @param args
     */
    @SuppressWarnings("unchecked")
    void start(final String[] args) {

	// Must run first so that server.home is filled in before it is read below.
	initSystemProperties();

	ClassLoader oldContextClassLoader = Thread.currentThread().getContextClassLoader();
	try {

	    File portalHome = new File(PORTAL_HOME);

	    String serverHomePath = System.getProperty("server.home");

	    // Stays null when server.home was neither given nor derived from an existing folder, and
	    // then no server roots are added.
	    File serverHome = null;
	    if (serverHomePath != null) {
		serverHome = new File(serverHomePath);
	    }

	    // Roots are added in this order: prepend.cp, lib.dir, updates, server classes/config/lib,
	    // portal classes/lib, common conf/lib, append.cp.
	    List<String> roots = new ArrayList<String>();

	    String manifestClassPath = getManifestClasspath();
	    hasManifestClassPath = manifestClassPath!=null;
	    
	    if(!hasManifestClassPath) {
		processExtraClassPath(roots, PREPEND_ROOTS);
	    }
	    
	    if (LIB_DIR != null) roots.add(new File(LIB_DIR).getCanonicalPath());

	    File commonHome = new File(COMMON_HOME);

	    if(!hasManifestClassPath) {
		// drop-in jars from updates
		roots.add(new File(portalHome, "updates").getCanonicalPath());
	    }
	    
	    if (serverHome != null) {
		// server specific classes, config and jars
		roots.add(new File(serverHome, "classes").getCanonicalPath()+"/");
		roots.add(new File(serverHome, "config").getCanonicalPath()+"/");
		roots.add(new File(serverHome, "lib").getCanonicalPath());
	    }

	    if(!hasManifestClassPath) {
		// installation-wide jars (classes) and common folders
		roots.add(new File(portalHome, "classes").getCanonicalPath()+"/");
		roots.add(new File(portalHome, "lib").getCanonicalPath());

		roots.add(new File(commonHome, "conf").getCanonicalPath()+"/");
		roots.add(new File(commonHome, "lib").getCanonicalPath());
	    }
	    
	    // append.cp is processed even when a manifest class path exists, unlike prepend.cp.
	    processExtraClassPath(roots, APPEND_ROOTS);

	    bootstrapClassLoader = new BootstrapClassLoader(roots.toArray(new String[0]));

	    if (DEBUG) {
		System.out.println();
		
		if(manifestClassPath!=null) {
		    System.out.println("Static CLASSPATH (from start.jar/MANIFEST.MF/Class-Path). To update run 'mws update' command when MWS is not running:");
		    // Each manifest entry starts with a path separator, so this prints one entry per line
		    // after a leading blank line.
		    System.out.println(manifestClassPath.replace(File.pathSeparatorChar, '\n'));
		    System.out.println();
		}
		
		System.out.println("Dynamic CLASSPATH (drop-in jars and classes). Generated on MWS startup:");
		for (URL url: bootstrapClassLoader.getURLs()) {
		    System.out.println("\t"+url);
		}
		System.out.println();
	    }

	    Thread.currentThread().setContextClassLoader(bootstrapClassLoader);

	    // Only a single argument equal to "stop" selects the stop class; "stop now" launches the
	    // start class with both arguments.
	    boolean doStop = (args.length==1 && "stop".equals(args[0]));
	    String mainClass = doStop?STOP_MAIN_CLASS:START_MAIN_CLASS;

	    if (DEBUG) System.out.println(mainClass+":");

	    Class c = bootstrapClassLoader.loadClass(mainClass);
	    Method m = c.getMethod("main", new Class[] {String[].class});
	    try {
		// main is static, so the target object is ignored; the whole args array is passed on,
		// including "stop".
		m.invoke(c, new Object[] { args });
	    } catch (InvocationTargetException e) {
		// Unwraps the reflection wrapper so the printed trace shows the exception thrown by main
		// itself.
		throw e.getTargetException();
	    }
	} catch(Throwable t) {
	    t.printStackTrace();

	} finally {
	    Thread.currentThread().setContextClassLoader(oldContextClassLoader); 
	}
    }
    
    /**
     * Null or empty values are skipped; otherwise CipherUtil.decrypt(String) is called
     * reflectively and its result replaces the property. Any failure is printed and leaves the
     * property unchanged.
     */
    protected static void decrypt(String systemProp) {

	String v = System.getProperty(systemProp);
	try {
	    if ((v != null) && !("".equals(v))) {
		Class c = null;
		if (bootstrapClassLoader != null) {
		    c = bootstrapClassLoader.loadClass("com.talrero.rtl.util.CipherUtil");
		} else {
		    c = Class.forName("com.talrero.rtl.util.CipherUtil");
		}
		Method m = c.getMethod("decrypt", new Class[] { String.class });
		v = (String) m.invoke(c, new Object[] { v });
		System.setProperty(systemProp, v);
	    }
	} catch (Throwable e) {
	    e.printStackTrace();
	}
    }    
    
    public static BootstrapClassLoader getBootstrapClassLoader() {
	return bootstrapClassLoader;
    }    
    
    /**
     * Returns Class-Path: from META-INF/MANIFEST.MF of the jar this class is loaded from,
     * with relative "..", "../.." entries resolved against the jar location.
     */
    private String getManifestClasspath() {

	// Finds this class's own .class resource; from a jar it looks like
	// jar:file:/opt/x/lib/start.jar!/com/.../Main.class.
	URL url = getClass().getClassLoader().getResource(getClass().getName().replace('.', '/')+".class");
	if(url!=null) {
	    String u = url.toString();
	    if(u.startsWith("jar:file:")) {
		int pling = u.indexOf("!"); 
		// Cuts between "jar:" and the first "!", leaving file:/opt/x/lib/start.jar, which new
		// File(URI) accepts.
		String jarName = u.substring("jar:".length(), pling);
		URI uri = URI.create(jarName);

		File startJarFile = new File(uri);

		try(JarFile startJar = new JarFile(startJarFile)) {
		    Manifest manifest = startJar.getManifest();
		    if(manifest!=null && manifest.getMainAttributes()!=null) {
			String classPath = manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
			if(classPath!=null) {
			    // Manifest entries are space-separated; the leading space lets the first entry
			    // match the " .." patterns too.
			    classPath = " "+classPath;
			    // "../.." must be replaced before "..", or the second pattern would consume its
			    // first two dots. For /opt/x/lib/start.jar, " ../../common/a.jar" becomes
			    // ":/opt/common/a.jar" on Unix and " ../b.jar" becomes ":/opt/x/b.jar".
			    classPath = classPath.replaceAll(" \\.\\./\\.\\.", 
				    File.pathSeparator+startJarFile.getParentFile().getParentFile().getParent().replace('\\', '/'));
			    classPath = classPath.replaceAll(" \\.\\.", 
				    File.pathSeparator+startJarFile.getParentFile().getParent().replace('\\', '/'));
			    
				return classPath;
			}
		    }
		} catch (IOException e) {
		    // unreadable jar: treat as no manifest class path
		} 
	    }
	}
	
	// Also reached when the class was not loaded from a jar:file: URL, e.g. from a classes folder.
	return null;
    }    
    
    /**
     * Splits on the platform path separator and on commas, skips empty tokens and strips one pair
     * of surrounding quotes; on Unix "\"/a b\":/c,/d" yields "/a b", "/c" and "/d". Entries are
     * added as given, not canonicalised.
     */
    private void processExtraClassPath(List<String> roots, final String extra) {
	    if (extra != null && extra.length()>0) {
		StringTokenizer stringTokenizer = new StringTokenizer(extra, File.pathSeparatorChar+",");
		while(stringTokenizer.hasMoreTokens()) {
		    
		    String root = stringTokenizer.nextToken();
		    
		    if(root.startsWith("\"") && root.endsWith("\"")) {
			root = root.substring(1, root.length()-1);
		    }
		    
		    roots.add(root);
		}
	    }
    }
}
