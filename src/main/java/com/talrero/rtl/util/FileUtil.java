package com.talrero.rtl.util;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalIOException;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.debug.DebugException;
import com.talrero.rtl.io.ByteAccessStringReader;
import com.talrero.rtl.io.CompressedOutputStream;
import com.talrero.rtl.io.IFastPrintWriter;
import com.talrero.rtl.io.StringAccessReader;
import com.talrero.rtl.io.TLSBufferedInputStream;
import com.talrero.rtl.io.TLSBufferedOutputStream;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.locator.IStreamLocatorFactory;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.script.jsp.DCJspWriter;
import com.talrero.rtl.tools.PrettyProperties;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream/file utilities.
 */
@Component(service = IInitializable.class, property = "name:String=FileUtil", immediate = true)
public class FileUtil implements IInitializable {

    private static Logger logger = LoggerFactory.getLogger(FileUtil.class);

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
        ((IInitializable) this).init(data, "services");
    }

    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        ((IInitializable) this).shutdown();
    }

    public static final String FILE_PROTOCOL = "file:/";

    /**
     * Stream factory for system usage.
     */
    protected static IStreamLocatorFactory m_locator = null;
    /**
     * The temporary file directory.
     */
    protected static String m_tempDirectory = null;
    /**
     * Token used to delineate stream copy times for performance measurement.
     */
    protected static Object m_streamToken = null;
    /**
     * Token used to delineate string buffer/reader copy times for performance
     * measurement.
     */
    protected static Object m_readerToken = null;
    /**
     * Token used to delineate string buffer/reader copy times for performance
     * measurement.
     */
    protected static Object m_readerStreamToken = null;
    /**
     * Performance name.
     */
    protected static final String STREAM_COPY = "copyStream";
    /**
     * Performance name.
     */
    protected static final String READER_COPY = "copyReader";
    /**
     * Performance name.
     */
    protected static final String READER_STREAM_COPY = "copyReaderToStream";
    /**
     * Performance message.
     */
    protected static final String BYTES_MESSAGE = "totalBytes";
    /**
     * Thread-local byte buffer.
     */
    protected static final String BYTE_BUFF_ID = PerfUtil.class.getName() + ".byteBuf";
    /**
     * Thread-local char buffer.
     */
    protected static final String CHAR_BUFF_ID = PerfUtil.class.getName() + ".charBuf";
    /**
     * Input stream wrapper ID.
     */
    protected static final String INPUT_STREAM_BUFF_ID = PerfUtil.class.getName() + ".inStream";
    /**
     * Output stream wrapper ID.
     */
    protected static final String OUTPUT_STREAM_BUFF_ID = PerfUtil.class.getName() + ".outStream";
    /**
     * Size of buffer used for copying data from input to output streams.
     */
    public static final int DEFAULT_BUFFER_SIZE = 4096;
    private static final String UTIL_FILEUTIL_BUFSIZE = "rtl.util.FileUtil.bufSize";
    private static int m_bufferSize = DEFAULT_BUFFER_SIZE;
    public static final String TEMP_FILENAME_PREFIX = "temp_";

    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        try {
            init();
        }
        catch (RtlException rtle) {
            throw new InitializationException(rtle, 2);
        }
    }

    @Override
    public void shutdown() {
        m_tempDirectory = null;
        m_streamToken = null;
        m_readerToken = null;
        m_readerStreamToken = null;
    }

    /**
     * Initialize the fast string buffer.
     * 
     * @throws RtlException when something goes wrong.
     */
    public synchronized static void init() throws RtlException {
        // The temp directory doubles as the "already initialized" marker: once set, later calls
        // return without touching the buffer size or performance tokens. shutdown clears it, so
        // the next init runs in full again.
        if (getTempDirectory() != null) {
            return;
        }
        String bufSize = System.getProperty(UTIL_FILEUTIL_BUFSIZE);
        // A missing or unparsable system property falls back to DEFAULT_BUFFER_SIZE. The size
        // applies only to thread-local buffers created after this point; arrays already cached for
        // a thread keep their old length.
        m_bufferSize = StringTools.parseIntDef(bufSize, DEFAULT_BUFFER_SIZE);
        try {
            m_tempDirectory = new File(System.getProperty("java.io.tmpdir"))
                    .getCanonicalPath();
        }
        catch (Exception e) {
            throw new RtlException(e);
        }
        // Normalized to forward slashes with a trailing slash, because getTempFile appends the
        // file prefix straight onto this string without adding a separator.
        m_tempDirectory = PathUtil.ensureTrailingSlash(PathUtil
                                .ensureForwardSlashes(m_tempDirectory));

        m_streamToken = PerfUtil.actionInit("RTL/Util",
                                            STREAM_COPY);

        m_readerToken = PerfUtil.actionInit("RTL/Util",
                                            READER_COPY);

        m_readerStreamToken = PerfUtil.actionInit("RTL/Util",
                                                  READER_STREAM_COPY);
    }

    /**
     * Opens an input stream.
     *
     * @param location the stream location.
     * @return the stream object.
     * @throws IOException when the location is invalid, or other I/O error
     *             occurs.
     */
    public static InputStream getInputStream(String location) throws IOException {
        InputStream is = getStreamLocatorFactory().getLocationStream(location);
        if (is == null) {
            throw new PortalIOException(Rtl.class, "POP.011.0033",
                    new Object[] { location });
        }
        return is;
    }

    /**
     * Copies the content from the resource file belonging to the class and the
     * resource name provided. Overwrite existing file if it exists.
     *
     * @param targetFile write the resource to this file location.
     * @param clas The class that defines the resource.
     * @param resourceName the resource to be copied.
     * @throws IOException An IO error occurred.
     */
    public static void copyClassResource(String targetFile, Class<?> clas, String resourceName) throws IOException {
        File file = new File(targetFile);
        // getParentFile() returns null for a bare file name, which would fail here with a
        // NullPointerException.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // If the resource is missing, getResourceAsStream returns null and the copy fails
            // after the target file has already been created or truncated.
            try (InputStream is = clas.getResourceAsStream(resourceName)) {
                copyStream(is, fos);
            }
        }
    }

    /**
     * Opens a reader.
     *
     * @param location the stream location.
     * @return the reader object.
     * @throws IOException when the location is invalid, or other I/O error
     *             occurs.
     */
    public static Reader getReader(String location) throws IOException {
        InputStream is = getStreamLocatorFactory().getLocationStream(location);
        if (is == null) {
            throw new PortalIOException(Rtl.class, "POP.011.0033", new Object[] { location });
        }
        return new InputStreamReader(is);
    }

    /**
     * Opens an output stream.
     *
     * @param location the stream location.
     * @return the stream object.
     * @throws IOException when the location is invalid, make sure the output
     *             folder exists.
     */
    public static OutputStream getPersistentStream(String location) throws IOException {
        return getStreamLocatorFactory().getPersistentStream(location);
    }

    /**
     * Obtain the real location for file.
     *
     * @param location the location to map.
     * @throws IOException when the location is invalid or directory structure
     *             doesn't exist
     */
    public static String getRealLocation(String location) throws IOException {
        if (location == null) {
            return null;
        }

        IStreamLocatorFactory factory = getStreamLocatorFactory();
        String realLocation = factory.getRealLocation(location);

        // Windows UNC paths (starting with two backslashes) are returned untouched, because
        // converting their slashes would break the share prefix; every other result, including
        // null, goes through forward-slash conversion.
        if ((realLocation != null) && (realLocation.startsWith("\\\\")) && (System.getProperty("os.name").toLowerCase().indexOf("windows") > -1)) {
            return realLocation;
        }
        else {
            return PathUtil.ensureForwardSlashes(realLocation);
        }
    }

	public static String getRealLocationAtIS(String location) throws IOException {
		return getRealLocationAtIS(new String[] { location });
	}

    /**
     * Obtain the real location for file at IS.
     *
     * @param locations the location to map.
     * @throws IOException when the location is invalid or directory structure
     *             doesn't exist
     */
	public static String getRealLocationAtIS(String... locations) throws IOException {
        if (locations == null) {
            return null;
        }
		
		String locRoot = System.getProperty("user.dir");
		// The locations are resolved relative to the process working directory, joined as path
		// segments.
		String realLocation = Paths.get(locRoot, locations).toString();

        return PathUtil.ensureForwardSlashes(realLocation);
    }

	/**
     * Sets the current stream locator factory. This can be useful in testing
     * situations.
     *
     * @param newlocator the new locator to set.
     */
    public static void setStreamLocatorFactory(IStreamLocatorFactory newlocator) {
        m_locator = newlocator;
    }

    /**
     * Returns the current system stream locator factory, as set by
     * {@link #setStreamLocatorFactory} or returned by
     * <br>
     * {@link StreamLocatorFactory#getStreamLocatorFactory}
     *
     * @return the current stream locator factory.
     * @throws IOException when there is a problem with configuration
     *             information
     */
    public static IStreamLocatorFactory getStreamLocatorFactory()
            throws IOException {
        // Lazily created on first use without synchronization, so concurrent first calls may each
        // build a factory; the last assignment wins.
        if (m_locator == null) {
            m_locator = StreamLocatorFactory.getStreamLocatorFactory();
        }
        return m_locator;
    }

    /**
     * Utility method to register a new stream locator, forwards request to
     * current locator factory.
     *
     * @param locator the new stream locator.
     * @return the previous stream locator.
     * @throws IOException when there is a problem with configuration information
     */
    public static IStreamLocator registerLocator(IStreamLocator locator)
            throws IOException {
        return getStreamLocatorFactory().registerLocator(locator);
    }

    /**
     * Copies all data from the input stream to the output stream provided.
     *
     * @param inputStream the source input stream.
     * @param outputStream the target output stream.
     * @return the total number of bytes copied.
     * @throws IOException when a lower-level error occurs.
     */
    public static int copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {

        // Wrap the input and output streams into buffered streams
        // before copying to improve performance

        PerfUtil.actionStart(m_streamToken);
        try {
            // Both streams are wrapped in thread-local buffered streams. Only the output is
            // flushed at the end; neither the caller's input nor output stream is closed here.
            inputStream = new TLSBufferedInputStream(inputStream, INPUT_STREAM_BUFF_ID);
            outputStream = new TLSBufferedOutputStream(outputStream, OUTPUT_STREAM_BUFF_ID);

            int len;
            // The same thread-local array is reused by every copy on this thread. A nested copy on
            // the same thread, such as one made from within a stream being read, would overwrite
            // data still in use.
            byte[] bbuf = getTLSByteArray();
            int totalBytes = 0;

            while ((len = inputStream.read(bbuf)) != -1) {
                outputStream.write(bbuf, 0, len);
                // The count is an int, so a copy of more than Integer.MAX_VALUE bytes overflows
                // the returned total even though the copy itself continues.
                totalBytes += len;
            }

            outputStream.flush();

            return totalBytes;

        }
        finally {
            PerfUtil.actionEnd(m_streamToken);
        }
    }

    /**
     * Copies data from the reader to the output stream. Assumes text data.
     *
     * @param inputReader the source reader.
     * @param outputStream the target output stream.
     * @return the total number of bytes copied.
     * @throws IOException when a lower-level error occurs.
     */
    public static int copyReaderToStream(Reader inputReader, OutputStream outputStream) throws IOException {

        PerfUtil.actionStart(m_readerStreamToken);
        int len;
        // A ByteAccessStringReader carries its own encoding, which is used for the output bytes;
        // any other reader is encoded with the system encoding.
        String encoding = StringTools.SYSTEM_ENCODING;
        if (inputReader instanceof ByteAccessStringReader) {
            ByteAccessStringReader basr = (ByteAccessStringReader) inputReader;
            encoding = basr.getEncoding();
        }

        try {

            // TODO: optimize to use char[]

            StringBuffer b = new StringBuffer(m_bufferSize);
            char[] bbuf = new char[16];

            while ((len = inputReader.read(bbuf)) != -1) {
                b.append(bbuf, 0, len);
            }

            // The whole content is collected in memory first and written in one block, so the
            // return value is the encoded byte count, not the char count.
            byte[] output = b.toString().getBytes(encoding);
            outputStream.write(output);
            outputStream.flush();

            return output.length;

        }
        finally {
            PerfUtil.actionEnd(m_readerStreamToken);
        }
    }

    /**
     * Copies data from the input reader to the output stream.
     *
     * @param inputReader the input string buffer reader.
     * @param outputWriter the target writer.
     * @throws IOException when a lower-level error occurs.
     */
    public static void copyWriter(Reader inputReader, Writer outputWriter) throws IOException {
        copyWriter(inputReader, outputWriter, true);
    }

    /**
     * Copies data from the input reader to the output stream.
     *
     * @param inputReader the input string buffer reader.
     * @param outputWriter the target writer.
     * @param flushOutput flag indicating whether to flush output.
     * @throws IOException when a lower-level error occurs.
     */
    public static void copyWriter(Reader inputReader, Writer outputWriter, boolean flushOutput) throws IOException {

        PerfUtil.actionStart(m_readerToken);
        try {
            boolean shortCircuit = false;
            /**
             * Optimized for DCJspWriter. If a ByteAccessStringReader is available
             * and the output stream of DCJspWriter is an instance of
             * FastPrintWriter$WrappedOutputStream, we can safely write the underlying
             * bytes to the outputstream without recoding.
             */
            if (outputWriter instanceof DCJspWriter) {
                if (inputReader instanceof ByteAccessStringReader) {
                    OutputStream outputStream = ((DCJspWriter) outputWriter).getOutputStream();
                    if (outputStream != null) {
                        // Writing the reader's raw bytes bypasses the writer's character encoding,
                        // so this shortcut relies on the reader's bytes already being in the
                        // encoding the response stream expects.
                        if (outputStream instanceof IFastPrintWriter.IWrappedOutputStream) {
                            outputStream = ((IFastPrintWriter.IWrappedOutputStream) outputStream).getOutputStream();
                            ByteAccessStringReader byteAccessStringReader = (ByteAccessStringReader) inputReader;
                            // On the shortcut path nothing is flushed, even when flushOutput is
                            // true.
                            outputStream.write(byteAccessStringReader.getBytes());
                            shortCircuit = true;
                        }
                        else if (outputStream instanceof CompressedOutputStream) {
                            ByteAccessStringReader byteAccessStringReader = (ByteAccessStringReader) inputReader;
                            outputStream.write(byteAccessStringReader.getBytes());
                            shortCircuit = true;
                        }

                    }
                }
            }
            if (!shortCircuit) {
                int len;

                if (inputReader instanceof ByteAccessStringReader) {
                    ByteAccessStringReader basr = (ByteAccessStringReader) inputReader;
                    // The bytes are decoded once with the reader's own encoding and re-read as
                    // chars, so the writer does its own encoding afterwards.
                    inputReader = new StringAccessReader(new String(basr.getBytes(), basr.getEncoding()));
                }

                char[] bbuf = getTLSCharArray();
                while ((len = inputReader.read(bbuf)) != -1) {
                    outputWriter.write(bbuf, 0, len);
                }

                if (flushOutput) {
                    outputWriter.flush();
                }
            }
        }
        finally {
            PerfUtil.actionEnd(m_readerToken);
        }
    }

    /**
     * Loads properties from a properties file.
     *
     * @param propertiesLocation the location of the properties file.
     * @return the loaded properties.
     * @throws IOException when the properties file cannot be located or loaded.
     */
    public static Properties loadPropertiesFile(String propertiesLocation) throws IOException {
        return loadPropertiesFile(propertiesLocation, false);
    }

    /**
     * Loads properties from a properties file.
     *
     * @param propertiesLocation the location of the properties file.
     * @param usePrettyProperties if true, preserve comments and format
     * @return the loaded properties.
     * @throws IOException when the properties file cannot be located or loaded.
     */
    public static Properties loadPropertiesFile(String propertiesLocation, boolean usePrettyProperties) throws IOException {
        Properties props = usePrettyProperties ? new PrettyProperties() : new Properties();
        try {
            try (final InputStream inputStream = getInputStream(propertiesLocation)) {
                props.load(inputStream);
            }
        }
        catch (PortalIOException pioe) {
            // Perhaps doesn't exist. If so we'll return empty properties.

            logger.debug("Properties file does not exist: " + propertiesLocation);
        }
        return props;
    }

    /**
     * Saves the properties to a properties file.
     *
     * @param propertiesLocation the location of the properties file.
     * @param properties the properties to save.
     * @throws IOException when the properties file cannot be opened for output.
     */
    public static void savePropertiesFile(String propertiesLocation, Properties properties) throws IOException {
        OutputStream outputStream = getPersistentStream(propertiesLocation);
        try {
            // The current date is written as the header comment, so saving unchanged properties
            // still changes the file.
            properties.store(outputStream, (new Date().toString()));
        }
        finally {
            outputStream.close();
        }
    }

    /**
     * Loads the content of the property file to the system properties.
     *
     * @param fileName the location of the property file.
     * @throws IOException when the property file cannot be opened for input.
     */
    public static void loadToSystemProperties(String fileName) throws IOException {
        Properties newProps = loadPropertiesFile(fileName);
        // Loaded entries overwrite existing system properties with the same keys; a missing file
        // adds nothing.
        System.getProperties().putAll(newProps);
    }

    /**
     * Display the prompt and wait for user input.
     * 
     * @param prompt text for displaying prompt
     * @return string entered by user or empty
     */
    public static String promptForInput(String prompt) {

        try {
            System.out.print(prompt);
            // The reader is left open on purpose: closing it would close System.in. readLine
            // returns null at end of input, and only an exception yields "".
            return new BufferedReader(new InputStreamReader(System.in)).readLine();
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes a string to the given filename.
     * <p>
     * Writes the text to the file named {@code fileLocation}.
     *
     * @param fileLocation Name of the file.
     * @param text Text to write into the file.
     */
    public static void writeString(String fileLocation, String text) {
        try {
            PrintWriter fileOut = new PrintWriter(new OutputStreamWriter(FileUtil.getPersistentStream(fileLocation),
                    StringTools.SYSTEM_ENCODING));

            try {
                // println adds a line separator after the text.
                fileOut.println(text);
            }
            finally {
                fileOut.flush();
                fileOut.close();
            }
        }
        catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Returns the contents of file from the specified location as a string.
     *
     * @param fileName the location of the file.
     * @throws IOException when the file cannot be opened for input.
     */
    public static String toString(String fileName) throws IOException {

        InputStream fileStream = null;

        try {
            fileStream = getInputStream(fileName);
            return getContentToString(fileStream);
        }
        finally {
            try {
                // If getInputStream threw, fileStream is still null; the resulting exception is
                // swallowed by the empty catch.
                fileStream.close();
            }
            catch (Exception e) {}
        }
    }

    /**
     * Reads a specified stream and converts it to a String using SYSTEM_ENCODING
     * 
     * @param inStream the stream to read; it is closed afterwards.
     * @return the stream content, or an empty string if there is none.
     * @throws IOException when reading fails or the stream is null.
     */
    public static String getContentToString(InputStream inStream) throws IOException {

        if (inStream == null) {
            String msg = "getContentToString: null input stream.";
            logger.error(msg);
            throw new DebugException(msg);
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        copyStream(inStream, outputStream);
        // The caller's stream is always closed here on success; if the copy throws, the stream is
        // left open.
        inStream.close();

        // An empty stream returns "" rather than null.
        if (outputStream.size() <= 0)
            return "";

        byte[] rawBytes = outputStream.toByteArray();
        return new String(rawBytes, StringTools.SYSTEM_ENCODING);
    }

    /**
     * Gets the content of a file/url as byte array
     * 
     * @param location - The location of a stream
     * @return the content, or null if no bytes are available.
     * @throws IOException Unable to get input stream
     */
    public static byte[] getContentToByteArray(String location) throws IOException {
        InputStream is = getInputStream(location);
        // available() is only an estimate of bytes readable without blocking, so it serves only
        // as the initial buffer size; emptiness is decided by the bytes actually read.
        int size = is.available();

        ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
        FileUtil.copyStream(is, baos);
        is.close();
        if (baos.size() <= 0) {
            if (logger.isWarnEnabled()) {
                logger.warn("getContentToByteArray: location " + location + " is empty");
            }
            return null;
        }
        return baos.toByteArray();
    }

    /**
     * Returns a path name suitable for creating a temporary file.
     *
     * @return the path name of the portal temporary directory.
     */
    public static String getTempDirectory() {
        return m_tempDirectory;
    }

    /**
     * Creates a temporary directory name.
     *
     * @return the temporary name.
     * @throws IOException when the directory cannot be created.
     */
    public static String createTempDirectory() throws IOException {
        // The returned name comes from getTempFile, so it ends without a trailing slash and sits
        // directly in the temp directory.
        String folderName = getTempFile(null);
        File file = new File(folderName);
        // mkdir fails if the parent is missing or the name was taken in the meantime; both surface
        // as the same exception.
        if (!file.mkdir()) {
            throw new PortalIOException(Rtl.class, "POP.011.0035", new Object[] { folderName });
        }
        return folderName;
    }

    /**
     * Creates a temporary copy of the requested folder.
     *
     * @param location the location to copy.
     * @return the new file name.
     * @throws IOException if the location doesn't exist or an error occurs.
     */
    public static String makeTempCopy(String location) throws IOException {
        location = PathUtil.ensureForwardSlashes(location);

        // Each copy gets its own fresh temp directory so the original last path segment can be
        // kept as the file name without colliding with other copies.
        String tempFileName = ensureFileProtocol(PathUtil.appendPath(
                createTempDirectory(), PathUtil.getLastPathSegment(location)));
        copyContent(location, tempFileName);
        return getRealLocation(tempFileName);
    }

    /**
     * Tells if this file is a temporary copy created using
     * {@link FileUtil#makeTempCopy}.
     *
     * @param fileName the file to check.
     * @throws IOException
     */
    public static boolean isTempCopy(String fileName) throws IOException {
        File temp = new File(fileName);
        // True only when the file's grandparent is exactly the temp directory, matching the
        // <temp>/temp_<n>/<name> layout that makeTempCopy produces.
        return new File(FileUtil.getTempDirectory()).equals(temp
                .getParentFile().getParentFile());
    }

    /**
     * Removes a temp file name and its parent directory.
     *
     * @param fileName the file name to remove.
     */
    public static void removeTempCopy(String fileName) {
        try {
            // The parent directory is removed as a whole, including any other files placed beside
            // the copy; failures are deliberately swallowed.
            FileUtil.removeDir(new File(fileName).getParentFile());
        }
        catch (Exception e) {
            ;
        }
    }

    /**
     * Creates a unique temporary file name at the current temporary location,
     * and with the given extension.
     *
     * @param extension the extension to use. If the extension doesn't start
     *            with a '.', one is prepended automatically.
     * @return the xtremely unique temporary file name.
     */
    public static String getTempFile(String extension) {
        return FileUtil.getTempFile(FileUtil.getTempDirectory(), extension);
    }

    /**
     * Creates a unique temporary file name at the given location, and with the
     * given extension.
     *
     * @param baseDirectory the directory base to use, must followed by a
     *            seperator.
     * @param extension the extension to use. If the extension doesn't start
     *            with a '.', one is prepended automatically.
     * @return the xtremely unique temporary file name.
     */
    public static String getTempFile(String baseDirectory, String extension) {
        StringBuffer buffer = new StringBuffer();

        boolean hasFile = false;
        do {
            buffer.setLength(0);
            buffer.append(baseDirectory);
            buffer.append(TEMP_FILENAME_PREFIX);

            // Math.random() is in [0,1), so the value lies in 0..Integer.MAX_VALUE-1 and is never
            // negative; e.g. 0.5 gives 1073741823, producing "temp_1073741823".
            int random = (int) (java.lang.Math.random() * java.lang.Integer.MAX_VALUE);
            buffer.append(String.valueOf(random));

            if (!StringTools.isEmpty(extension)) {
                // Both "txt" and ".txt" yield "temp_<n>.txt"; a null or empty extension yields no
                // dot at all.
                if (!extension.startsWith(".")) {
                    buffer.append(".");
                }
                buffer.append(extension);
            }

            // The loop retries until a name that does not exist yet is found. Nothing is created
            // here, so another thread or process can still take the name before the caller uses
            // it.
            File file = new File(buffer.toString());
            hasFile = file.exists();

        }
        while (hasFile);

        return buffer.toString();
    }

    /**
     * Expand a zip entry into a file.
     *
     * @param archiveFileName the zip file name.
     * @param entryFileName the zip entry filename.
     * @param destFileName the destination file name.
     * @throws IOException when expansion cannot be done.
     */
    public static void expandFile(String archiveFileName,
            String entryFileName,
            String destFileName) throws IOException {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(FileUtil
                    .getRealLocation(archiveFileName)));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                // Entry names are matched case-insensitively and only the first match is
                // extracted. If no entry matches, no file is written and no error is raised.
                if (ze.getName().equalsIgnoreCase(entryFileName)) {
                    byte[] buffer = getTLSByteArray();
                    int length = 0;
                    File destFile = new File(destFileName);
                    // getParentFile() is null for a bare destination name, which would throw here.
                    if (!destFile.getParentFile().exists())
                        destFile.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(destFile)) {
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies exactly one entry.
                        while ((length = zis.read(buffer)) >= 0) {
                            fos.write(buffer, 0, length);
                        }
                    }
                    break;
                }
            }
        }
        finally {
            if (zis != null) {
                zis.close();
            }
        }
    }

    /**
     * Expands an archive into another disk position.
     *
     * @param archiveFileName the archive, normally a zip file.
     * @param outputFolder the folder to expand the contents to.
     * @throws IOException when the expansion cannot be done.
     */
    public static void expandArchive(String archiveFileName,
            String outputFolder) throws IOException {
        expandArchive(archiveFileName, outputFolder, null, (IFileNameMapper) null);
    }

    /**
     * Expands an archive into another disk position.
     *
     * @param archiveFileName the archive, normally a zip file.
     * @param outputFolder the folder to expand the contents to.
     * @param filenameFilter a FilenameFilter that, if non-null, is consulted to
     *            determine whether or not to unzip the file.
     * @throws IOException when the expansion cannot be done.
     */
    public static void expandArchive(String archiveFileName, String outputFolder, FilenameFilter filenameFilter)
            throws IOException {
        expandArchive(archiveFileName, outputFolder, filenameFilter, (IFileNameMapper) null);
    }

    /**
     * Expands an archive into another disk position.
     *
     * @param archiveFileName the archive, normally a zip file.
     * @param outputFolder the folder to expand the contents to.
     * @param filenameFilter a FilenameFilter that, if non-null, is consulted to
     *            determine whether or not to unzip the file.
     * @param filenameMapper a FileNameMapper that, if non-null, is consulted to
     *            map the zipped filename to the expanded form. If null, then
     *            the files will be unzipped directly into outputFolder.
     * @throws IOException when the expansion cannot be done.
     */
    public static void expandArchive(String archiveFileName,
            String outputFolder, FilenameFilter filenameFilter, IFileNameMapper filenameMapper) throws IOException {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(archiveFileName));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                String name = ze.getName();

                if (filenameFilter != null) {
                    // The filter sees the raw entry name, before any mapping, and is called with a
                    // null directory, so an implementation must not rely on that argument.
                    if (!filenameFilter.accept(null, name))
                        continue;
                }

                if (filenameMapper != null)
                    name = filenameMapper.mapFileName(name);

                File file = new File(outputFolder, name);
                // This check runs after the mapper and before any directory is created or any byte
                // is written, so an entry whose name resolves outside outputFolder stops the whole
                // expansion with an IOException and nothing is created for it.
                ensureInsideFolder(outputFolder, file);
                File dirFile = new File(file.getParent());
                dirFile.mkdirs();
                // Directory entries only create the folder; they never open an output file.
                if (ze.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                byte[] buffer = getTLSByteArray();
                int length = 0;
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    while ((length = zis.read(buffer)) >= 0) {
                        fos.write(buffer, 0, length);
                    }
                }
            }
        }
        finally {
            if (zis != null) {
                zis.close();
            }
        }
    }

    /**
     * Verifies that an expanded archive entry resolves to a location within the
     * output folder.
     *
     * @param outputFolder the folder the archive is expanded to.
     * @param file the target file of the archive entry.
     * @throws IOException when the entry resolves outside the output folder.
     */
    private static void ensureInsideFolder(String outputFolder, File file) throws IOException {
        // The empty child name makes the base a directory path, and both sides are canonicalized
        // so "..", symbolic links and redundant separators cannot make an entry look inside while
        // resolving outside. Path.startsWith compares whole name elements, so a sibling folder
        // whose name merely begins with the base name does not pass.
        Path base = new File(outputFolder, "").getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        if (!target.startsWith(base)) {
            throw new IOException("Archive entry is outside of the target folder: " + file.getPath());
        }
    }

    /**
     * Zips up a special folder into a zip file.
     *
     * @param directory the directory's strings to zip.
     * @param archive the path to the archive file.
     * @throws IOException when archive output fails, or the directory doesn't
     *             exist.
     */
    public static void zipUp(String directory, String archive) throws IOException {
        File archiveFile = new File(archive);
        // The parent directories are created first, because the FileOutputStream below would fail
        // on a missing folder; an existing archive is truncated.
        if (!archiveFile.exists()) {
            Files.createDirectories(archiveFile.getParentFile().toPath());
            Files.createFile(archiveFile.toPath());
        }

        ZipOutputStream zip = new
                ZipOutputStream(new FileOutputStream(archiveFile));

        File root = new File(directory);
        File[] children = root.listFiles();

        // A missing or unreadable directory yields a null listing, giving an empty archive instead
        // of an error. The top directory itself never becomes an entry; its children are stored at
        // the archive root.
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                zipUp("", children[i], zip);
            }
        }
        zip.finish();
        // On an exception before this point the zip stream is left open.
        zip.close();
    }

    /**
     * Helper method to deep-zip up an entire directory.
     *
     * @param path the directory path that we're within.
     * @param file the file to zip up.
     * @param archive the archive to which we're saving the file.
     * @throws IOException when zipping fails.
     */
    public static void zipUp(String path,
            File file,
            ZipOutputStream archive)
            throws IOException {
        if (file.isDirectory()) {
            path += file.getName();
            // Zip directory entries must end with "/" to be read back as directories.
            if (!path.endsWith("/")) {
                path += "/";
            }
            archive.putNextEntry(new ZipEntry(path));
            archive.closeEntry();

            // Unlike the top-level call, a null listing here, such as an unreadable subdirectory,
            // throws a NullPointerException.
            File[] children = file.listFiles();

            for (int i = 0; i < children.length; i++) {
                zipUp(path, children[i], archive);
            }
        }
        else {
            archive.putNextEntry(new ZipEntry(path + file.getName()));
            InputStream in = new FileInputStream(file);

            // copyStream flushes but does not close, which keeps the shared archive stream open
            // for the following entries.
            copyStream(in, archive);
            in.close();

            archive.closeEntry();
        }
    }

    /**
     * Delete a whole directory, ignoring any exception.
     *
     * @param dir the directory to remove.
     */
    public static void removeDirIgnoreException(File dir) {

        if ((dir == null) || (!dir.exists()) || (!dir.isDirectory()))
            return;

        String[] list = dir.list();
        if (list == null)
            list = new String[0];
        for (int i = 0; i < list.length; i++) {
            String s = list[i];
            File f = new File(dir, s);
            // Children are cleared depth-first because a directory can only be deleted once it is
            // empty; failures are logged at debug level and the walk continues.
            if (f.isDirectory())
                removeDirIgnoreException(f);
            else {
                if (!f.delete()) {
                    logger.debug("Failed to delete " + f.getAbsolutePath());
                }
            }
        }

        if (!dir.delete()) {
            logger.debug("Failed to delete " + dir.getAbsolutePath());
        }

    }

    /**
     * Delete a whole directory.
     *
     * @param dir the directory to remove.
     * @throws IOException when directory removal fails.
     */
    public static void removeDir(File dir) throws IOException {

        if ((dir == null) || (!dir.exists()) || (!dir.isDirectory()))
            return;

        String[] list = dir.list();
        if (list == null)
            list = new String[0];
        for (int i = 0; i < list.length; i++) {
            String s = list[i];
            File f = new File(dir, s);
            if (f.isDirectory())
                removeDir(f);
            else {
                // The first file that cannot be deleted aborts the whole removal, leaving the tree
                // partly deleted.
                if (!f.delete()) {
                    throw new PortalIOException(Rtl.class, "POP.011.0036", new Object[] { f.getAbsolutePath() });
                }
            }
        }

        if (!dir.delete()) {
            throw new PortalIOException(Rtl.class, "POP.011.0037", new Object[] { dir.getAbsolutePath() });
        }

    }

    /**
     * Delete a file
     *
     * @param fileName
     * @throws IOException
     */
    public static void removeFile(String fileName) throws IOException {
        File file = new File(fileName);

        // A missing file counts as already removed and is not an error.
        if (!file.exists())
            return;

        if (!file.delete()) {
            throw new PortalIOException(Rtl.class,
                    "POP.011.0036",
                    new Object[] { file.getAbsolutePath() });
        }
    }

    /**
     * @return Thread-local byte array
     */
    public static byte[] getTLSByteArray() {
        byte[] bbuf = (byte[]) ThreadUtil
                .getTLS(BYTE_BUFF_ID);
        // The buffer is created once per thread using the size at first use and cached under a
        // fixed key, so every caller on the thread shares the same array.
        if (bbuf == null) {
            bbuf = new byte[m_bufferSize];
            ThreadUtil.putTLS(BYTE_BUFF_ID,
                              bbuf);
        }
        return bbuf;
    }

    /**
     * @return Thread-local char array
     */
    public static char[] getTLSCharArray() {
        char[] cbuf = (char[]) ThreadUtil
                .getTLS(CHAR_BUFF_ID);
        if (cbuf == null) {
            cbuf = new char[m_bufferSize];
            ThreadUtil.putTLS(CHAR_BUFF_ID,
                              cbuf);
        }
        return cbuf;
    }

    /**
     * Saves a list of strings out to a stream.
     *
     * @param location the location of the stream.
     * @param stringList the list of string objects.
     * @throws IOException if the save fails.
     */
    public static void saveStringListToStream(String location,
            List<? extends String> stringList) throws IOException {
        PrintWriter writer = new PrintWriter(
                new OutputStreamWriter(
                        getPersistentStream(location),
                        StringTools.SYSTEM_ENCODING));
        try {
            for (Iterator<?> iterator = stringList.iterator(); iterator.hasNext();) {
                // println writes the platform line separator after each entry.
                writer.println(iterator.next()); // correct for line-separator
            }
        }
        finally {
            if (writer != null)
                writer.close();
        }
    }

    private static boolean isValidLine(String line) {
        // Empty lines and lines starting with "#" or "//" are dropped. Indented comments are kept,
        // because no trimming is done.
        boolean notValid = StringTools.isEmpty(line) || line.startsWith("#")
                || line.startsWith("//");
        return !notValid;
    }

    /**
     * Loads a list of strings from a stream.
     *
     * @param location the location of the stream.
     * @return the list with line objects as strings.
     * @throws IOException if the save fails.
     */
    public static List<String> loadStringListFromStream(String location) throws IOException {
        List<String> list = new ArrayList<>();
        BufferedReader reader = new
                BufferedReader(new InputStreamReader(
                        getInputStream(location),
                        StringTools
                                .SYSTEM_ENCODING));
        try {
            String nextLine = "";
            while ((nextLine = reader.readLine()) != null) {
                if (isValidLine(nextLine))
                    list.add(nextLine);
            }
        }
        finally {
            reader.close();
        }
        return list;
    }

    /**
     * Create directory
     *
     * @param dir path string
     */
    public static File createDirectory(String dir) {
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * Ensures a file location has the "file:/" protocol at its beginning, if one
     * hasn't been included yet.
     *
     * @param fileLocation the location
     * @return the adjusted file location
     */
    public static String ensureFileProtocol(String fileLocation) {
        // The check is a plain prefix test, so a location with another protocol gets "file:/"
        // prepended in front of it.
        if (!fileLocation.startsWith(FILE_PROTOCOL)) {
            fileLocation = FILE_PROTOCOL + fileLocation;
        }
        return fileLocation;
    }

    /**
     * Copies or moves a file.
     *
     * @param fromFileName the file I'm copying from.
     * @param toFileName the file I'm copying to.
     * @param moveIt if true, the original file will be deleted.
     * @throws IOException
     */
    public static void copyFile(String fromFileName,
            String toFileName,
            boolean moveIt)
            throws IOException {
        // The destination is resolved to a real path only to create its parent folders and to set
        // the timestamp; the copy itself goes through the stream locators.
        String realToLocation = getRealLocation(toFileName);

        File file = new File(realToLocation);
        String folder = file.getParent();
        if (folder != null)
            new File(folder).mkdirs();

        copyContent(ensureFileProtocol(fromFileName),
                    ensureFileProtocol(toFileName));

        File fromFile = new File(fromFileName);
        // The timestamp is read from fromFileName as a plain local path, so a location that is not
        // a plain file path yields 0.
        file.setLastModified(fromFile.lastModified());

        if (moveIt) {
            // The source is deleted only after the content and timestamp are copied, so a failure
            // partway leaves the original in place.
            removeFile(fromFileName);
        }
    }

    /**
     * Copies the content from one file to another
     *
     * @param fromLocation
     * @param toLocation
     * @throws IOException
     */
    public static void copyContent(String fromLocation,
            String toLocation)
            throws IOException {

        InputStream from = null;

        OutputStream to = null;

        try {
            from = getInputStream(fromLocation);
            to = getPersistentStream(toLocation);
            copyStream(from, to);

        }
        finally {
            // The output is closed before the input, and close failures on either are ignored, so
            // a failed final flush on close is not reported.
            try {
                if (to != null)
                    to.close();
            }
            catch (Exception e) {
                ;
            }
            try {
                if (from != null)
                    from.close();
            }
            catch (Exception e) {
                ;
            }
        }
    }

    /**
     * Copies directory at a time.
     *
     * @param src
     * @param dst
     * @throws IOException
     */
    public static void copyDirectory(File src, File dst) throws IOException {

        dst.mkdirs();

        File[] sc = src.listFiles();

        if (sc != null) {
            for (int i = 0; i < sc.length; i++) {
                File dc = new File(dst, sc[i].getName());
                if (sc[i].isDirectory()) {
                    copyDirectory(sc[i], dc);
                }
                else {
                    // An empty file is created first so the target exists before its content is
                    // written through the persistent stream.
                    dc.createNewFile();
                    copyContent(sc[i].getPath(), dc.getPath());
                }
            }
        }

    }

    /**
     * Checks that the file location's container directory exists, and if it
     * doesn't creates the whole directory structure.
     */

    public static void ensureFileDirs(String fileName) {

        String fileDirs = PathUtil.stripLastSegment(fileName);

        File dirsFile = new File(fileDirs);

        if (!dirsFile.exists()) {
            logger.debug("ensureFileDirs -> creating dirs: {}", fileDirs);
            dirsFile.mkdirs();
        }
    }

    /**
     * Given a directory and a set of pattern-matching regular expressions,
     * returns a list of names of included files, recursively.
     */

    public static String[] getIncludedFiles(String baseDir, String[] includes) {
        DirectoryScanner scanner = new DirectoryScanner(new File(baseDir),
                includes,
                new String[0]);
        List<String> includedFiles = scanner.getIncludedFiles();
        return includedFiles.toArray(new String[includedFiles.size()]);
    }

    /**
     * Simply create a text file containing the given names.
     *
     * @return the full path to the file, based on the given locations.
     */
    public static String createFileNamesFile(String baseDir,
            String[] fileNames,
            String listShortName) {
        String listFullName = PathUtil.appendPath(baseDir, listShortName);
        // The capacity is only an initial size; StringBuffer grows past it as needed.
        StringBuffer buffer = new StringBuffer(20480);   // 20k is enough

        for (int i = 0; i < fileNames.length; i++) {
            buffer.append(PathUtil.appendPath(baseDir, fileNames[i]));
            // Each line is the full path from baseDir, followed by the platform line separator.
            buffer.append(System.getProperty("line.separator"));
        }

        FileUtil.writeString(listFullName, buffer.toString());

        return listFullName;
    }

    /**
     * Takes a filename and removes the bad characters
     */
    public static String normalizeFileName(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return fileName;
        }
        StringBuffer fileNameBuffer = new StringBuffer(fileName.length());
        for (int i = 0; i < fileName.length(); i++) {
            char ch = fileName.charAt(i);
            // Only dots, letters and digits survive; everything else, including path separators
            // and spaces, becomes "_". For example, "a b/c.txt" becomes "a_b_c.txt". The length is
            // unchanged, and null or empty input is returned as is.
            if (ch == '.') {
                fileNameBuffer.append(ch);
            }
            else if (Character.isLetter(ch)) {
                fileNameBuffer.append(ch);
            }
            else if (Character.isDigit(ch)) {
                fileNameBuffer.append(ch);
            }
            else {
                fileNameBuffer.append('_');
            }
        }

        return fileNameBuffer.toString();
    }

    /**
     * Lists file paths matching a specific file name, starting with a root
     * directory. Traverses the directory structure.
     *
     * Uses the Files.walkFileTree.
     *
     * @param baseDir
     * @param fileName
     * @return the list of matching file paths.
     * @throws IOException
     */
    public static List<Path> listFilePaths(String baseDir, String fileName) throws IOException {
        final List<Path> oPathList = new ArrayList<>();
        final Path oRootFolder = Paths.get(baseDir);

        Files.walkFileTree(oRootFolder, new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // Path.endsWith compares whole name elements, so this matches the exact file name,
                // not a suffix of it: "a.xml" matches "a.xml" but not "data.xml".
                if (file.getFileName().endsWith(fileName))
                    oPathList.add(file);
                return FileVisitResult.CONTINUE;
            }
        });

        return oPathList;
    }

    /**
     * Cleanup/delete all temp files matching the provided regex in the JVM's
     * temp directory (System property: {@code java.io.tmpdir} )
     */
    public static void cleanupTempFiles(final String regexMatch) {
        // regex example: "[a-zA-Z0-9]{7,8}"
        try {
            final String tmpDir = PathUtil.ensureTrailingSlash(PathUtil.ensureForwardSlashes(new File(System
                    .getProperty("java.io.tmpdir")).getCanonicalPath()));
            final File tmpDirRoot = new File(tmpDir);

            if (tmpDirRoot.exists()) {
                logger.info("Cleaning up temp files matching " + regexMatch + " from directory " + tmpDir);
                final File[] toDelete = tmpDirRoot.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(final File file) {
                        final String name = file.getName();
                        // The regex must match the entire name, since String.matches anchors both
                        // ends.
                        return name.matches(regexMatch);
                    }
                });

                // listFiles returns null on an I/O error, and the resulting exception is caught by
                // the outer handler as a general cleanup failure.
                for (File file : toDelete) {
                    // Attempt to delete each unnecessary temp file, print out a warning if it fails
                    try {
                        logger.info("Deleting temp/" + file.getName() + " ...");

                        // Dir or file, check explicitly to avoid printing out warning messages
                        if (file.isDirectory()) {
                            removeDir(file);
                        }
                        else if (file.isFile()) {
                            removeFile(file.getAbsolutePath());
                        }

                    }
                    catch (IOException e) {
                        logger.warn("Could not delete file " + file.getCanonicalPath() + ", reason: " + e.getMessage());
                    }
                }

            }

        }
        catch (Throwable t) {
            logger.warn("Failed temp dir cleanup - " + t.getMessage());
        }
    }

    public static boolean dirExists(String location) throws IOException {
        final String path = getRealLocation(location);
        if (path != null) {
            final File dir = new File(path);
            // isDirectory already implies the path exists, so the second check adds nothing.
            if (dir.isDirectory() && dir.exists()) {
                return true;
            }
        }
        return false;
    }

}
