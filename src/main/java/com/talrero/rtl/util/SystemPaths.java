/*
 * Resolves named system paths to normalized file-system locations and registers file stream
 * locators for them. init loads a properties file into the JVM System properties, then reads it
 * again line by line and registers a FileLocator for each "system.path.NAME=PATH" line under
 * protocol "NAME:/". getSystemPath later reads "system.path.KEY" from the System properties,
 * normalizes the value and caches it in a static map until shutdown clears it. UserPathLocator
 * keeps its root directory in ThreadUtil thread-local storage, so setUserPath and unsetUserPath
 * change resolution only for the calling thread. activate runs the same init, using the component
 * configuration the OSGi runtime passes in.
 */
package com.talrero.rtl.util;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.locator.IStreamLocatorFactory;
import com.talrero.rtl.locator.impl.FileLocator;
import com.talrero.rtl.util.obj.impl.NamedValue;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         A custom implementation for streams location
 */
@Component(service = IInitializable.class, property = { "name:String=SystemPaths",
        "configFile:String=config:/systemPaths.properties" },
        immediate = true)

public class SystemPaths implements IInitializable {

    private static Logger logger = LoggerFactory.getLogger(SystemPaths.class);

    /**
     * map of { systemPathKey, normalized-path }
     */
    private static Map<String, String> m_locations = new HashMap<>();

    // ----------------------------------------------------------------
    // Static Object Operations
    // ----------------------------------------------------------------
    /**
     * read system.path.NAME=PATH definitions
     */
    public static void init(String configFile) throws java.io.IOException {
        // The properties are copied into the System properties first because getSystemPath,
        // hasSystemPath and getSystemPathKeys read only from there; every key in the file is
        // copied, not just system.path.* ones.
        Properties props = FileUtil.loadPropertiesFile(configFile);
        System.getProperties().putAll(props);
        // The same file is read again as raw lines for locator registration; a line that does not
        // split into exactly two '='-separated tokens, such as a comment or a blank line, is
        // logged and skipped there.
        List<String> lines = FileUtil.loadStringListFromStream(configFile);
        initFileLocators(lines);
    }

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }
        // The config map carries the component properties declared in the annotation, including
        // configFile; the phase name passed on is not used by init.
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
        init(data, "services");
    }

    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        // Only the cached path map is cleared; locators registered during init and the copied
        // System properties stay in place.
        shutdown();
    }

    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        // Any failure, including a missing or unreadable config file, is wrapped in
        // InitializationException, so activation fails.
        try {
            init(data.getConfigFile());
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    // StringTokenizer skips empty tokens, so "a==b" still yields name "a" and value "b", while
    // "a=b=c" yields three tokens and a line without '=' yields one; both of those return null.
    private static NamedValue parseLine(String line) {
        java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(line, "=");
        if (tokenizer.countTokens() != 2) {
            return null;
        }
        NamedValue result = new NamedValue();
        result.setName(tokenizer.nextToken());
        result.setValue(tokenizer.nextToken());
        return result;
    }

    // For each parsable line, the key loses its first PREFIXLEN characters to form the protocol,
    // and the value is resolved with FileUtil.getRealLocation; e.g. "system.path.data=/var/data"
    // registers protocol "data:/".
    private static void initFileLocators(List<String> entryList) throws java.io.IOException {

        final String SPREFIX = "system.path.";
        final int PREFIXLEN = SPREFIX.length();

        // process lines
        IStreamLocatorFactory factory = FileUtil.getStreamLocatorFactory();
        Iterator<String> iterLines = entryList.iterator();
        while (iterLines.hasNext()) {
            String line = iterLines.next();
            // try to parse as name-value
            NamedValue namedValue = parseLine(line);
            if (namedValue == null) {
                logger.warn("SystemPaths -> unable to parse line: " + line);
                continue; // get next line
            }
            String entryKey = namedValue.getName();
            String entryValue = (String) namedValue.getValue();

            String protocol = entryKey.substring(PREFIXLEN);
            // A key equal to the prefix alone leaves an empty protocol and is skipped with a
            // warning.
            if (!com.talrero.caf.common.StringTools.notEmpty(protocol)) {
                logger.warn("SystemPaths -> unable to interpret line as a protocol: " + line);
                continue;
            }
            // the value is the location
            String location = FileUtil.getRealLocation(entryValue);
            // The resolved location is registered as is: unlike getSystemPath, it is not
            // canonicalized or given a trailing slash.
            factory.registerLocator(FileLocator.class.getName(),
                    protocol + ":/", location);
        }
    }

    @Override
    public void shutdown() {
        m_locations.clear();
    }

    // Registers a locator for systemPathKey + ":/" only; it neither sets the system.path property
    // nor touches the cache, so getSystemPath for the same key is unaffected.
    public static void setSystemPath(String systemPathKey, String path) throws java.io.IOException {
        // normalize path
        String location = FileUtil.getRealLocation(path);
        // register when done...
        FileUtil.getStreamLocatorFactory().registerLocator(FileLocator.class.getName(),
                systemPathKey + ":/", location);
    }

    public static void setUserPath(String protocol, String location) throws java.io.IOException {
        // Protocols are brought to the "name:/" form, so "user" and "user:/" address the same
        // locator.
        if (!protocol.endsWith(":/")) {
            protocol = protocol + ":/";
        }
        IStreamLocator locator = FileUtil.getStreamLocatorFactory().getLocatorForProtocol(protocol);
        // A locator of another type under this protocol is replaced by a new UserPathLocator; an
        // existing UserPathLocator is reused, and only the calling thread's root changes.
        if (locator == null || !(locator instanceof UserPathLocator)) {
            locator = new UserPathLocator(protocol);
            FileUtil.getStreamLocatorFactory().registerLocator(locator);
        }
        ((UserPathLocator) locator).setUserPath(location);
    }

    // Clears the calling thread's root and unregisters the locator, which removes it for every
    // thread; an IOException from the factory is swallowed, and nothing happens if the protocol
    // has no UserPathLocator.
    public static void unsetUserPath(String protocol) {
        try {
            if (!protocol.endsWith(":/")) {
                protocol = protocol + ":/";
            }
            IStreamLocator locator = FileUtil.getStreamLocatorFactory().getLocatorForProtocol(protocol);
            if (locator != null && locator instanceof UserPathLocator) {
                ((UserPathLocator) locator).unsetUserPath();
                FileUtil.getStreamLocatorFactory().unregisterLocator(locator);
            }
        } catch (java.io.IOException exc) {
            // ignore
        }
    }

    public static String getFullHomeDirPath() {
        // Returns the "webroot" system path with its trailing slash, or throws
        // PortalRuntimeException when system.path.webroot is not defined.
        return getSystemPath("webroot");
    }

    public static boolean hasSystemPath(String systemPathKey) {
        // Looks only at the System property, not at the cache, and resolves nothing.
        String key = "system.path." + systemPathKey;
        String location = System.getProperty(key);
        return com.talrero.caf.common.StringTools.notEmpty(location);
    }

    /**
     * @param systemPathKey
     * @return real location containing path delimiters
     */
    public static String getSystemPath(String systemPathKey) {

        // The cache is filled on first lookup and never refreshed, so later changes to the System
        // property are not seen until shutdown clears it.
        String path = m_locations.get(systemPathKey);
        if (path == null) {
            String key = "system.path." + systemPathKey;
            String location = null;
            try {
                location = System.getProperty(key);
                // A missing property throws POP.011.0041; a resolution failure throws POP.011.0042
                // with the raw location.
                if (location == null) {
                    throw new PortalRuntimeException(Rtl.class, "POP.011.0041",
                            new Object[] { systemPathKey });
                }
                path = FileUtil.getRealLocation(location);
            } catch (java.io.IOException exc) {
                throw new PortalRuntimeException(Rtl.class, "POP.011.0042",
                        new Object[] { location });
            }
            /**
             * check for alias for windows drive letter and convert to the correct drive letter..
             */
            File file = new File(path);
            // Canonicalization runs only for paths that exist on disk; a missing path keeps the
            // form returned by getRealLocation.
            if (file.exists()) {
                try {
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    throw new PortalRuntimeException(Rtl.class, "POP.011.0042",
                            new Object[] { path });
                }
            }

            // enforce standards
            path = PathUtil.ensureTrailingSlash(PathUtil.ensureForwardSlashes(path));
            // Cached values are stored after slash normalization and end with '/', e.g. a property
            // value "/srv/web" is cached as "/srv/web/".
            m_locations.put(systemPathKey, path);
        }
        return path;
    }

    public static String getSystemPath(String systemPathKey, boolean trailingSlash) {
        String result = getSystemPath(systemPathKey);
        // The cached value keeps its slash; only the returned string loses it, e.g. "/srv/web/"
        // becomes "/srv/web".
        if (!trailingSlash) {
            result = PathUtil.removeTrailingSlash(result);
        }
        return result;
    }

    /**
     * @return the keys of all system.path.* properties, plus "home".
     */
    public static Set<String> getSystemPathKeys() {
        // Keys are returned without the "system.path." prefix; "home" is always added even when no
        // system.path.home property exists, and the Set collapses it with one that does.
        Set<String> keys = new HashSet<>(10);
        Enumeration<?> namesEnum = System.getProperties().propertyNames();
        while (namesEnum.hasMoreElements()) {
            String key = (String) namesEnum.nextElement();
            if (key.startsWith("system.path.")) {
                keys.add(key.substring("system.path.".length()));
            }
        }
        keys.add("home");
        return keys;
    }

    // *********************************************************
    //
    // Directory syntax enforcement
    //
    // *********************************************************

    /**
     * Resolve the real location of a file or directory below a location root.
     *
     * @param locationRoot The location under which the file can exist.
     * @param fileName the name of the file or folder within "locationRoot".
     * @return the real location of the file or folder.
     * @throws PortalException
     */
    public static String getServerFilePath(String locationRoot, String fileName) throws PortalException {
        try {
            // The joined path is resolved by FileUtil, and an IOException becomes a checked
            // PortalException.
            String locationPath = PathUtil.appendPath(locationRoot, fileName);
            return FileUtil.getRealLocation(locationPath);
        } catch (java.io.IOException ioe) {
            throw new PortalException(ioe);
        }
    }

    // -----------------------------------------------------------------------------------------------

    /**
     * An implementation of an IStreamLocator that can change the location at
     * runtime using ThreadUtil.putTLS().
     */
    public static class UserPathLocator extends FileLocator {
        /**
         * One TLS key is shared by every UserPathLocator instance, so a thread holds a single user
         * root across all user-path protocols, and setting one protocol's root changes what the
         * others resolve on that thread.
         */
        public static final String TLS_KEY = UserPathLocator.class.getName();

        public UserPathLocator(String protocol) {
            // m_protocol is inherited from FileLocator; here it appears only in the debug
            // messages.
            m_protocol = protocol;
        }

        public void setUserPath(String rootDir) throws java.io.IOException {
            // A null root is stored as null, which getRealLocation treats as no root; otherwise
            // the protocol is stripped and the root gets forward slashes and a trailing slash
            // before it is stored.
            if (rootDir != null) {
                rootDir = PathUtil.ensureTrailingSlash(
                        PathUtil.ensureForwardSlashes(
                                PathUtil.ensureNoProtocolInPath(rootDir)));
            }
            ThreadUtil.putTLS(TLS_KEY, rootDir);
            SystemPaths.logger.debug("Set user path locator: [protocol, root] [" + m_protocol + ", " + rootDir + "]");
        }

        public void unsetUserPath() {
            ThreadUtil.removeTLS(TLS_KEY);
            SystemPaths.logger.debug("Unset user path locator: [protocol] [" + m_protocol + "]");
        }

        @Override
        public String getRealLocation(String location) throws java.io.IOException {
            // A thread that never called setUserPath gets null here and resolves the location
            // without a root.
            String rootDir = (String) ThreadUtil.getTLS(TLS_KEY);
            // ignore if is os root path (if windows, this is <partition>:\; otherwise just '/')
            if (location.length() > 2 && location.charAt(1) == ':') {
                rootDir = null;
            }
            if (location.length() > 0 && getOSType() != 1 && location.charAt(0) == File.separatorChar) {
                rootDir = null;
            }

            if (rootDir == null) {
                return PathUtil.ensureNoProtocolInPath(PathUtil.ensureForwardSlashes(location));
            }
            // The location is normalized the same way as in the no-root branch before being
            // appended to the thread's root.
            return PathUtil.appendPath(rootDir,
                    PathUtil.ensureNoProtocolInPath(PathUtil.ensureForwardSlashes(location)));
        }
    }

}
