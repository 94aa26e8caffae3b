/*
 * Builds a class loader and a matching java.class.path string from a list of root paths. Roots
 * ending in a slash or backslash are added as single entries. Other roots are scanned recursively
 * for .jar and .zip files. Within each directory, files are ordered by base name and then by
 * descending version, so a newer build of the same library precedes an older one in
 * URLClassLoader's lookup order. Each file is added at most once, and the result is written back
 * to the java.class.path system property.
 */
package com.talrero.portal.system.start;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BootstrapClassLoader extends URLClassLoader {
	
	private static final String PROPERTY_CLASS_PATH = "java.class.path";

	/** Comma-separated jar names that are skipped when scanning directories. */
	private static String EXCLUDE_JARS = System.getProperty("com.talrero.portal.system.start.BootstrapClassLoader.excludeJars",
			"wm-directory-components.jar," + "wm-calendar-components.jar");

	private final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("windows") > -1;

	/** Length of the protocol prefix stripped from file URLs for the class path. */
	private final int PROT_LEN = (IS_WINDOWS) ? "file:/".length() : "file:".length();

	/**
	 * Records every file already added, so that add can reject duplicates from overlapping roots.
	 */
	private List<File> m_files;

	private String[] m_roots;

	private String m_systemClassPath;

	/**
	 * Starts with the system class path, and each added entry is appended after a platform path
	 * separator.
	 */
	private StringBuffer m_classPath;

	/**
	 * The whole class path is built here, so URLs are registered before any class is loaded
	 * through this loader.
	 */
	public BootstrapClassLoader(String[] roots) throws Exception {
		super(new URL[0]);
		m_roots = (roots != null) ? roots : new String[0];
		m_files = new ArrayList<File>(128);
		m_systemClassPath = System.getProperty(PROPERTY_CLASS_PATH);
		m_classPath = new StringBuffer(2048);
		buildClassPath();
	}

	/**
	 * Subdirectories are processed during the loop, so their jars are added before the sorted jars
	 * of the directory itself.
	 */
	void processDir(File dir) throws IOException, MalformedURLException {
		if (dir.exists() == false) {
			return;
		} // skip nonexistent nodes

		if (dir.canRead() == false) {
			return;
		} // skip unreadable nodes

		File[] files = dir.listFiles();
		if (files != null) {
			List<JarInfo> list = new ArrayList<JarInfo>();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					processDir(files[i]);
				}
				// The exclude check is a substring test on the comma-separated list, so any jar
				// name contained in that string is skipped.
				if ((files[i].getName().endsWith(".jar") || files[i].getName().endsWith(".zip")) && EXCLUDE_JARS.indexOf(files[i].getName()) < 0) {
					list.add(new JarInfo(files[i]));
				}
			}
			Collections.sort(list);
			for (Iterator<JarInfo> it = list.iterator(); it.hasNext();) {
				add(it.next().file);
			}
		}
	}

	/**
	 * Splits a jar's base name into a name and an integer version, used only to order jars within
	 * one directory.
	 */
	class JarInfo implements Comparable<JarInfo> {
		
		File file;

		String name;

		int version;

		public JarInfo(File file) {
			this.file = file;
			String s = file.getName();
			// Drops the four characters of ".jar" or ".zip".
			s = s.substring(0, s.length() - 4);
			this.name = s; // no extension
			this.version = 0;

			// name Fix10.jar
			if (s.matches("^.*Fix(\\d*)$")) {
				int i = s.lastIndexOf("Fix") + 3;
				this.name = s.substring(0, i);

				try {
					this.version = Integer.valueOf(s.substring(i));
				} catch (NumberFormatException e) {
					System.out.println("WARNING: invalid fix name: " + file.getName());
				}

				return;
			}

			// name-3.1.jar
			if (s.matches("^.*[-_](\\d|\\.)*$")) {
				int i = s.lastIndexOf('-');

				if (i == -1) {
					i = s.lastIndexOf('_');
				}

				if (i > 0) {
					this.name = s.substring(0, i);
					String[] numbers = s.substring(i + 1).split("\\.");
					for (int k = 0; k < numbers.length; k++) {
						try {
							int v = Integer.parseInt(numbers[k]);
							this.version += v * (Math.pow(10, numbers.length - k - 1));
						} catch (NumberFormatException e) {
							// Ignore.
						}
					}
				}

				return;
			}
		}

		@Override
		public int compareTo(JarInfo o) {
			// Equal names sort by higher version first, so "libFix10" is added before "libFix2".
			int i = this.name.compareTo(o.name);

			if (i == 0) {
				// descending, versions are reversed
				i = o.version - this.version;
			}
			return i;
		}
	}

	boolean add(File file) throws MalformedURLException {
		// Missing files and files already added are skipped, and false is returned.
		if ((file.exists() == false) || m_files.contains(file)) {
			return false;
		}
		URL url = file.getAbsoluteFile().toURI().toURL();
		addURL(url);
		m_files.add(file);
		String path = url.toString();
		// For example, on Windows the URL "file:/C:/a.jar" becomes "C:/a.jar", and elsewhere
		// "file:/opt/a.jar" becomes "/opt/a.jar".
		if (url.getProtocol().equals("file")) {
			path = path.substring(PROT_LEN);
		}
		m_classPath.append(File.pathSeparatorChar).append(path);
		return true;
	}

	public void buildClassPath() throws IOException, MalformedURLException {
		// Resets the class path text to the system class path before the roots are walked again.
		m_classPath.setLength(0);
		m_classPath.append(m_systemClassPath);
		for (int k = 0; k < m_roots.length; k++) {
			String root = m_roots[k];
			if (root == null || root.length() <= 0) {
				continue;
			}
			// A trailing separator marks the root as a single class path entry, such as a class
			// directory, instead of a folder to scan for jars.
			if (root.endsWith("/") || root.endsWith("\\")) {
				add(new File(root));
			} else {
				processDir(new File(root));
			}
		}
		System.setProperty(PROPERTY_CLASS_PATH, m_classPath.toString());
	}

	public String getClassPath() {
		return m_classPath.toString();
	}

	public File[] getFiles() {
		return m_files.toArray(new File[0]);
	}
}
