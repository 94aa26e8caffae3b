package com.talrero.rtl.net;

import com.talrero.caf.common.MutableInt;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalIOException;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.rtl.io.TLSByteArrayOutputStream;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.MimeUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used for handling multipart forms.
 */
@Deprecated
public class MultipartRequest {
  private static Logger logger = LoggerFactory.getLogger(MultipartRequest.class);

  public static final String MULTIPART_REQUEST_KEY = MultipartRequest.class.getName();
  protected static final String MULTIPART_TLS_KEY = MultipartRequest.class.getName();

  protected static final int DEFAULT_MAX_POST_SIZE = 1 * 1024 * 1024; // 1MB

  protected static final long ONE_MB = 1024 * 1024;
  public static final String MAX_SIZE_KEY = "rtl.util.MaxPublishSize";
  protected static final String MAC_BINARY_CONTENT_TYPE = "application/x-macbinary";

  protected static final String NO_FILE = "unknown";
  protected static final int BUF_SIZE = 100 * 1024;
  protected static long m_maxPostSize = -1;

  // These are set in the constructor
  protected HttpServletRequest m_request;
  protected File m_directory;
  protected long m_maxSize;

  // These are set by readRequest()
  protected Hashtable<String, Vector<String>> m_parameters = new Hashtable<String, Vector<String>>();
  protected Hashtable<String, UploadedFile> m_files = new Hashtable<String, UploadedFile>();
  protected ServletRequest m_adapterRequest;
  protected long m_totalBytes;
  protected Random m_random = new Random();

  protected static final String TOKEN_NAME = "fileUpload";
  protected static final String EXTRA_FIELD = "totalBytes";
  protected static Object m_perfToken = null;
  static {
    m_perfToken = PerfUtil.actionInit("RTL/Util", TOKEN_NAME);
  }

  /**
   * The maximum size comes from getDefaultMaxPostSize.
   */
  public MultipartRequest(final HttpServletRequest request, final String saveDirectory) throws IOException {
    this(request, saveDirectory, getDefaultMaxPostSize());
  }

  public MultipartRequest(final HttpServletRequest request, String saveDirectory, final long maxPostSize)
      throws IOException {
    // Checks run before any state is set: a null request or directory and a non-positive limit are
    // rejected.
    if (request == null) {
      throw new PortalIOException(Rtl.class, "POP.011.0009");
    }

    if (saveDirectory == null) {
      throw new PortalIOException(Rtl.class, "POP.011.0010");
    }

    if (maxPostSize <= 0) {
      throw new PortalIOException(Rtl.class, "POP.011.0011");
    }

    m_request = request;
    m_directory = new File(saveDirectory);
    m_maxSize = maxPostSize;

    // The target must already exist as a writable directory; it is not created here.
    if (!m_directory.isDirectory()) {
      throw new PortalIOException(Rtl.class, "POP.011.0012", new Object[] { saveDirectory });
    }

    if (!m_directory.canWrite()) {
      throw new PortalIOException(Rtl.class, "POP.011.0013", new Object[] { saveDirectory });
    }

    // Registers this object on the request under the class name so later code can look it up.
    request.setAttribute(MULTIPART_REQUEST_KEY, this);
    saveDirectory = m_directory + File.separator + request.getSession().getId();
  }

  public MultipartRequest(final ServletRequest request, final String saveDirectory) throws IOException {
    this((HttpServletRequest) request, saveDirectory);
  }

  public MultipartRequest(final ServletRequest request, final String saveDirectory, final long maxPostSize)
      throws IOException {
    this((HttpServletRequest) request, saveDirectory, maxPostSize);
  }

  /**
   * Read the request and build the parameter and file tables.
   *
   */
  public void processRequest() throws IOException {
    // The perf action is ended even when parsing throws.
    try {
      PerfUtil.actionStart(m_perfToken);
      readRequest();
    } finally {
      PerfUtil.actionEnd(m_perfToken);
    }
  }

  /**
   * Release all resources used by this object.
   */
  public void cleanup() {
    Enumeration<UploadedFile> files = m_files.elements();
    while (files.hasMoreElements()) {
      files.nextElement().cleanup();
    }
    m_files.clear();
    m_files = null;
  }

  /**
   * Return an Enumeration of the parameter names. The names will be {@code String} objects. The Enumeration will be empty if there are no parameters.
   */
  public Enumeration<String> getParameterNames() {
    return m_parameters.keys();
  }

  /**
   * Return an Enumeration of the file names. The names will be {@code String} objects. The Enumeration will be empty if there are no parameters.
   */
  public Enumeration<String> getFileNames() {
    return m_files.keys();
  }

  /**
   * Return the value of the specified parameter, or null if the parameter does not exist. If the parameter has multiple values, returns the last one.
   */
  public String getParameter(final String name) {
    // Any failure is reported as null. With several values, the last one received wins.
    try {
      Vector<String> values = m_parameters.get(name);
      if ((values == null) || (values.size() == 0)) {
        return null;
      }
      return values.elementAt(values.size() - 1);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Return the values of the specified parameter, or null if the parameter does not exist.
   */
  public String[] getParameterValues(final String name) {
    try {
      Vector<String> values = m_parameters.get(name);
      if ((values == null) || (values.size() == 0)) {
        return null;
      }
      String[] valuesArray = new String[values.size()];
      values.copyInto(valuesArray);
      return valuesArray;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Created lazily and reused for the lifetime of this object.
   */
  public HttpServletRequest getHttpRequestAdapter() {
    if (m_adapterRequest == null) {
      m_adapterRequest = new ServletRequest(this);
    }
    return m_adapterRequest;
  }

  /**
   * Return an {@code UploadedFile} object corresponding to a file parameter.
   *
   * @param name The file parameter's name as defined in the form.
   */
  public UploadedFile getUploadedFile(final String name) {
    return m_files.get(name);
  }

  /**
   * Return the filename of the file part of the specified file parameter, or null if the parameter does not exist.
   */
  public String getFilesystemName(final String name) {
    // An unknown name makes the lookup return null; the resulting exception is caught and null is
    // returned.
    try {
      UploadedFile file = m_files.get(name);
      return file.getFilesystemName();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Return the content type of the file part of the specified parameter, or null if the parameter does not exist.
   */
  public String getContentType(final String name) {
    try {
      UploadedFile file = m_files.get(name);
      return file.getContentType();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Return an {@code InputStream} object corresponding to a file parameter.
   */
  public InputStream getInputStream(final String name) {
    // Unknown names and I/O failures are logged and give null. A part whose file does not exist
    // also gives null.
    try {
      UploadedFile file = m_files.get(name);
      return file.getInputStream();
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Return the {@code File} object, i.e. the filename, of the file part of the specified file parameter, or null if the parameter does not exist.
   */
  public File getFile(final String name) {
    try {
      UploadedFile file = m_files.get(name);
      return file.getFile();
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Order matters: the content type and size are checked before any body is read. The first line
   * must be the boundary, then parts are read until readNextPart reports the end.
   */
  protected void readRequest() throws IOException {
    // Check the content type to make sure it's "multipart/form-data"
    String type = m_request.getHeader("Content-Type");

    if ((type == null) || !type.toLowerCase().startsWith("multipart/form-data")) {
      throw new PortalIOException(Rtl.class, "POP.011.0014", new Object[] { type });
    }

    // Reject requests larger than the maximum size
    long length = Long.parseLong(m_request.getHeader("Content-Length"));

    // The body is consumed before the error is thrown. The message sizes are whole MB, truncated:
    // 1.5 MB is reported as 1.
    if (length > m_maxSize) {
      m_request.getInputStream().skip(length); // Flush the request
      // skip may not consume all the data at once, so keep skipping what is available
      int remaining = m_request.getInputStream().available();
      while (remaining > 0) {
        m_request.getInputStream().skip(remaining);
        remaining = m_request.getInputStream().available();
      }

      throw new PortalIOException(Rtl.class, "POP.011.0015", new Object[] { String.valueOf(length / ONE_MB),
          String.valueOf(m_maxSize / ONE_MB) });
    }

    // Read the content type, getting the boundary for this Multipart
    String boundary = extractBoundary(type);
    if (boundary == null) {
      throw new PortalIOException(Rtl.class, "POP.011.0016");
    }

    // Read the first line, which should be the first boundary
    // Use the request's encoding to read the line
    MultipartInputStreamHandler in = new MultipartInputStreamHandler(m_request.getInputStream(), length,
        m_request.getCharacterEncoding());
    String line = in.readLine();

    if (line == null) {
      throw new PortalIOException(Rtl.class, "POP.011.0017");
    } else if (!line.startsWith(boundary)) {
      throw new PortalIOException(Rtl.class, "POP.011.0017");
    }

    // Read each part
    boolean done = false;
    while (!done) {
      done = readNextPart(in, boundary);
    }
  }

  /**
   * Returns true when parsing should stop: end of stream, or an empty line where a disposition
   * header was expected, as after the closing boundary.
   */
  protected boolean readNextPart(final MultipartInputStreamHandler in, final String boundary) throws IOException {

    // Read the first line, should look like this:
    // content-disposition: form-data; name="field1"; filename="file1.txt"
    String line = in.readLine();
    if (line == null) {
      return true; // EOF
    } else if (line.length() == 0) {
      return true; // empty line, treat as EOF
    }
    String[] dispInfo = extractDispositionInfo(line);
    String name = dispInfo[1];
    String filename = dispInfo[2];

    // Read the next line, which should look like this:
    // content-type: text/plain
    line = in.readLine();
    if (line == null) {
      return true; // EOF
    }

    // When the second header line is not a content type, it was already the blank separator, so no
    // further blank line is read and octet-stream is assumed.
    String contentType = extractContentType(line);
    // treat missing content type as blank line
    if (contentType != null) {
      // Read the next line, which should be blank
      line = in.readLine();
      if (line == null || line.length() > 0) {
        throw new PortalIOException(Rtl.class, "POP.011.0018", new Object[] { line });
      }
    } else {
      contentType = "application/octet-stream";
    }

    // Parts without a filename attribute become parameters. Repeated names accumulate values in
    // arrival order, and an empty value is stored as null.
    if (filename == null) {
      // It's a parameter part; add it to the request parameters
      String value = readParameter(in, boundary);
      if (StringTools.isEmpty(value)) {
        // return null in case of "", instead of empty string
        value = null;
      }

      Vector<String> existingValues = m_parameters.get(name);
      if (existingValues == null) {
        existingValues = new Vector<String>();
        m_parameters.put(name, existingValues);
      }
      existingValues.addElement(value);

    }
    else {
      // For file parts, a non-empty extension overrides the declared content type with the one
      // MimeUtil maps it to.
      String lastSegment = StringTools.getLastSegment(filename, ".");
      if (!StringTools.isEmpty(lastSegment)) {
        contentType = MimeUtil.getMimeType(lastSegment);
      }

      // each upload gets its own directory so concurrent uploads of the same file name don't overwrite each other
      MutableInt rid = (MutableInt) m_request.getAttribute("rid");
      String dirName = FileUtil.normalizeFileName(m_random.nextLong() + "_R" +  rid + "__" + System.currentTimeMillis());

      // It's a file part; store the file
      UploadedFile uploadedFile = readAndSaveFile(in, boundary, dirName, filename, contentType);
      // A second file part with the same field name replaces the first in the table.
      m_files.put(name, uploadedFile);
    }

    return false;
  }

  /**
   * Collects lines up to the next boundary, rejoined with CRLF. The final CRLF is removed because
   * it belongs to the delimiter. Returns null when no lines came before the boundary.
   */
  protected String readParameter(final MultipartInputStreamHandler in, final String boundary) throws IOException {
    StringBuffer sbuf = new StringBuffer();
    String line;
    while (((line = in.readLine()) != null) && !line.startsWith(boundary)) {
      sbuf.append(line + "\r\n");
    }
    if (sbuf.length() == 0) {
      return null; // no parameter specified
    }
    sbuf.setLength(sbuf.length() - 2); // cut off the last line's \r\n
    return sbuf.toString();
  }

  protected UploadedFile readAndSaveFile(final MultipartInputStreamHandler in, final String boundary, final String dirName,
      final String filename, final String contentType) throws IOException {
    UploadedFile uploadedFile = null;
    if (filename.equals(NO_FILE)) {
      uploadedFile = new UploadedFile(null, null);
    } else {
      uploadedFile = new UploadedFile(filename, contentType);
      uploadedFile.setFullPathName(m_directory + File.separator + dirName + File.separator
          + FileUtil.normalizeFileName(filename));
    }
    com.talrero.rtl.net.MultipartRequest.BoundaryBufferedOutputStream out = null;
    // An empty filename was mapped to NO_FILE. Its bytes are read into memory and discarded so the
    // stream still advances to the next boundary. A part whose file name is literally "unknown"
    // takes the same path.
    if (filename.equals(NO_FILE)) {
      out = new BoundaryBufferedOutputStream(new ByteArrayOutputStream());
    } else if (MAC_BINARY_CONTENT_TYPE.equals(contentType)) {
      // BUF_SIZE / 25 is 4096 bytes.
      out = new BoundaryBufferedOutputStream(new MacBinaryDecoderOutputStream(new BufferedOutputStream(
          uploadedFile.getOutputStream(), BUF_SIZE / 25)));
    } else {
      out = new BoundaryBufferedOutputStream(uploadedFile.getOutputStream(), BUF_SIZE / 25);
    }

    int result;
    byte[] buffer = FileUtil.getTLSByteArray();

    byte[] boundaryBytes = boundary.getBytes(StringTools.SYSTEM_ENCODING);

    // Pipe the data to the file until the next boundary line
    while (((result = in.readLine(buffer, 0, buffer.length)) != -1) && ((buffer.length <= 0) || !this.startsWith(buffer, boundaryBytes))) {
      out.write(buffer, 0, result);
      // Counts bytes piped for all file parts, before the trailing CRLF is trimmed.
      m_totalBytes += result;
    }

    // Must run before flush and close, otherwise the last held chunk never reaches the file.
    out.removeBoundary(boundaryBytes);
    out.flush();
    // Closing cascades to the UploadedFile stream, whose close writes any remaining buffered bytes
    // to disk and closes the file.
    out.close();
    return uploadedFile;
  }

  /**
   * Compares only the first boundary.length bytes of the whole array, not just the bytes read in
   * the last call.
   */
  protected static boolean startsWith(final byte[] buffer, final byte[] boundary) {
    if (buffer.length < boundary.length) {
      return false;
    }

    for (int i = 0; i < boundary.length; i++) {
      if (buffer[i] != boundary[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Plain scan for the first match. For example, buffer "x--ab" and boundary "--ab" give 1.
   * Returns -1 when there is no match or the buffer is shorter.
   */
  protected static int indexOf(final byte[] buffer, final byte[] boundary) {
    if (buffer.length < boundary.length) {
      return -1;
    }

    for (int i = 0; i < buffer.length - boundary.length + 1; i++) {
      boolean found = true;
      for (int j = 0; j < boundary.length; j++) {
        if (buffer[i + j] != boundary[j]) {
          found = false;
          break;
        }
      }
      if (found) {
        return i;
      }
    }

    return -1;
  }

  /**
   * The last "boundary=" occurrence wins and everything after it is taken. For example,
   * "multipart/form-data; boundary=abc" gives "--abc", since delimiter lines carry two extra
   * dashes.
   */
  protected String extractBoundary(final String line) {
    // Use the last occurrence of "boundary=" in case it is sent more than once
    int index = line.lastIndexOf("boundary=");
    if (index == -1) {
      return null;
    }
    String boundary = line.substring(index + 9); // 9 for "boundary="
    // The real boundary is always preceeded by an extra "--"
    boundary = "--" + boundary;
    return boundary;
  }

  /**
   * Matching is done on a lowercased copy, but name and filename are cut from the original line,
   * so their case is kept. Offsets 21, 6 and 10 are the lengths of "content-disposition: ",
   * "name=\"" and "filename=\"".
   */
  protected String[] extractDispositionInfo(String line) throws IOException {
    // Return the line's data as an array: disposition, name, filename
    String[] retval = new String[3];

    // Convert the line to a lowercase string.
    // Keep the original line for error messages and for variable names.
    String origline = line;
    line = origline.toLowerCase();

    // Get the content disposition, should be "form-data"
    int start = line.indexOf("content-disposition: ");
    int end = line.indexOf(";");
    if (start == -1 || end == -1) {
      throw new PortalIOException(Rtl.class, "POP.011.0020", new Object[] { origline });
    }
    String disposition = line.substring(start + 21, end);
    if (!disposition.equals("form-data")) {
      throw new PortalIOException(Rtl.class, "POP.011.0021", new Object[] { disposition });
    }

    // Get the field name
    start = line.indexOf("name=\"", end); // start at last semicolon
    end = line.indexOf("\"", start + 7); // skip name=\"
    if (start == -1 || end == -1) {
      throw new PortalIOException(Rtl.class, "POP.011.0020", new Object[] { origline });
    }
    String name = origline.substring(start + 6, end);

    // Get the filename, if given
    String filename = null;
    start = line.indexOf("filename=\"", end + 2); // start after name
    end = line.indexOf("\"", start + 10); // skip filename=\"
    if (start != -1 && end != -1) { // note the !=
      filename = origline.substring(start + 10, end);
      // The filename may contain a full path. Cut to just the filename.
      int slash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
      if (slash > -1) {
        filename = filename.substring(slash + 1); // past last slash
      }

      // Just an empty string is returned when no thing is specified
      if (filename.equals("")) {
        filename = NO_FILE;
      }
    }

    // Return a String array: disposition, name, filename
    retval[0] = disposition;
    retval[1] = name;
    retval[2] = filename;
    return retval;
  }

  /**
   * Returns null for an empty line, the value after the first space for a content-type line
   * (lowercased), and throws for any other line.
   */
  protected String extractContentType(String line) throws IOException {
    String contentType = null;

    // Convert the line to a lowercase string
    String origline = line;
    line = origline.toLowerCase();

    // Get the content type, if any
    if (line.startsWith("content-type")) {
      int start = line.indexOf(" ");
      if (start == -1) {
        throw new PortalIOException(Rtl.class, "POP.011.0022", new Object[] { origline });
      }
      contentType = line.substring(start + 1);
    } else if (line.length() != 0) { // no content type, so should be empty
      throw new PortalIOException(Rtl.class, "POP.011.0023", new Object[] { origline });
    }

    return contentType;
  }

  /**
   * Computed once and cached; -1 marks "not yet read". The property is in MB: "5" gives 5242880
   * bytes. An unset or empty property gives 1 MB.
   */
  public static long getDefaultMaxPostSize() {
    if (m_maxPostSize == -1) {
      String maxPostSize = System.getProperty(MAX_SIZE_KEY);
      if (StringTools.isEmpty(maxPostSize)) {
        m_maxPostSize = DEFAULT_MAX_POST_SIZE;
      } else {
        m_maxPostSize = Long.parseLong(maxPostSize) * ONE_MB;
      }

      if (logger.isDebugEnabled()) {
        logger.debug("Max file publishing size (mb): " + m_maxPostSize / ONE_MB);
      }
    }

    return m_maxPostSize;
  }

  /**
   * The multiplication is done in long, so 4096 gives 4294967296 without int overflow.
   */
  public static void setDefaultMaxPostSize(final int sizeMB) {
    m_maxPostSize = sizeMB * ONE_MB;

    if (logger.isDebugEnabled()) {
      logger.debug("Max file publishing size (mb): " + m_maxPostSize / ONE_MB);
    }
  }

  /**
   * Encapsulates information about an uploaded file.
   */
  public static class UploadedFile {
    private Logger logger = LoggerFactory.getLogger(getClass());

    protected static final String UPLOADED_FILE_KEY = UploadedFile.class.getName();

    protected String m_fullFileName;

    protected String m_filename;

    protected String m_type;

    protected boolean m_createdFile = false;

    protected boolean m_shouldCleanup = false;

    private FileOutputStream fos;

    /**
     * Constructor
     */
    protected UploadedFile(final String filename, final String type) {
      m_filename = filename;
      m_type = type;
      if (logger.isDebugEnabled()) {
        logger.debug("Uploaded file: filename: " + m_filename + " contentType: " + m_type);
      }
    }

    /**
     * Return the content type of the file.
     */
    public String getContentType() {
      return m_type;
    }

    /**
     * Return the filesystem name of the file.
     */
    public String getFilesystemName() {
      return m_filename;
    }

    public String getFullFileName() {
      return m_fullFileName;
    }

    public void setFullPathName(final String fullFileName) {
      if (logger.isDebugEnabled()) {
        logger.debug("Uploaded file: fullFileName: " + fullFileName);
      }
      m_fullFileName = fullFileName;
    }

    public boolean getShouldCleanup() {
      return m_shouldCleanup;
    }

    public void setShouldCleanup(final boolean shouldCleanup) {
      m_shouldCleanup = shouldCleanup;
    }

    /**
     * Return the file stream to write to
     */
    public OutputStream getOutputStream() throws IOException {
      createTempFile();
      // Bytes are buffered in a per-thread array keyed by UPLOADED_FILE_KEY before they reach the
      // file.
      return new TLSByteArrayOutputStream(UPLOADED_FILE_KEY) {
        private IOException m_writeError;

        @Override
        public void close() throws IOException {
          // Whatever is still buffered is written to the file only here, so the file is incomplete
          // until close is called.
          super.close();
          if (fos!=null) {
            if (count>0) {
              fos.write(buf,0,count);
            }
            fos.close();
          }
          if (m_writeError != null) {
            throw m_writeError;
          }
        }

        @Override
        protected byte[] getBuffer() {
          // Allocates a 32768-byte array on first use per thread and reuses it afterwards.
          byte[] buffer = (byte[])ThreadUtil.getTLS(m_TLSKey);
          if (buffer == null) {
            buffer = new byte[32768];
            ThreadUtil.putTLS(m_TLSKey, buffer);
          }
          return buffer;
        }

        // Chunks are gathered in the in-memory buffer while they fit. When adding len bytes would
        // reach or pass buf.length, the buffered bytes and the new ones go to the file in one
        // write and the buffer restarts at zero. Write errors are logged and thrown from close.
        @Override
        public synchronized void write(byte[] bytes, int off, int len) {
          if (len == 0) {
            return;
          }
          if (count + len < buf.length) {
            System.arraycopy(bytes, off, buf, count, len);
            count += len;
          }
          else {
            // buffer full: write the buffered bytes plus the new ones straight to the file
            byte[] b = Arrays.copyOf(buf,count+len);
            System.arraycopy(bytes, 0, b, count, len);
            try {
              fos.write(b,0,b.length);
              count = 0;
            }
            catch (IOException ex) {
              logger.error("Cannot write to file stream",ex);
              m_writeError = ex;
            }
          }
        }
      };
    }

    /**
     * Runs at most once per instance. It creates missing parent directories and opens the file,
     * replacing any existing content. A second getOutputStream call reuses the same file stream.
     */
    private void createTempFile() throws IOException {
      if (!m_createdFile) {
        // Only real file parts get a full path, so a missing path means there is no file to write.
        if (StringTools.isEmpty(m_fullFileName)) {
          throw new PortalIOException(Rtl.class, "POP.011.0024");
        }
        new File(PathUtil.getDirectoryPath(m_fullFileName)).mkdirs();

        if (logger.isDebugEnabled()) {
          logger.debug("Created temp file: " + new File(m_fullFileName).getAbsolutePath());
        }

        fos = new FileOutputStream(m_fullFileName);
        m_createdFile = true;
      }
    }

    /**
     * Return the {@code File} object, i.e. the filename, of this file.
     */
    public File getFile() throws IOException {
      if (m_fullFileName == null) {
        return null;
      }
      return new File(m_fullFileName);
    }

    /**
     * Return the {@code FileInputStream} object, of this file.
     */
    public InputStream getInputStream() throws IOException {
      File file = this.getFile();
      if ((file != null) && file.exists()) {
        return new FileInputStream(file);
      } else {
        return null;
      }
    }

    /**
     * Cleans up resources used by this object.
     */
    public void cleanup() {
      if (logger.isDebugEnabled()) {
        logger.debug("cleaning up uploadedfile: " + m_filename);
      }
      try {
        // Files are deleted only when they were created and the caller opted in via
        // setShouldCleanup. By default uploads stay on disk. Any failure is swallowed.
        if (m_createdFile && m_shouldCleanup) {
          if (FileUtil.isTempCopy(m_fullFileName)) {
            FileUtil.removeTempCopy(m_fullFileName);
          } else {
            FileUtil.removeFile(m_fullFileName);
          }
        }
      } catch (Exception e) {
        // ignored
      }
    }
  }

  /**
   * Reads lines and bytes from the request stream, stopping once the expected content length has been read.
   *
   */
  protected class MultipartInputStreamHandler {
    /************************************************************************
     * Instance data
     ************************************************************************/

    OptimizedLineReadInputStream m_olrInputStream;
    long m_totalExpected;
    long m_totalRead = 0;
    byte[] m_inputBuffer = FileUtil.getTLSByteArray();
    String m_encoding = null;

    /************************************************************************
     * Constructor
     ************************************************************************/

    public MultipartInputStreamHandler(final ServletInputStream stream, final long totalExpected, final String encoding) {
      m_olrInputStream = new OptimizedLineReadInputStream(stream);
      m_totalExpected = totalExpected;
      m_encoding = encoding;
      // Part headers and parameter values are decoded as ISO-8859-1 when the request declares no
      // character encoding.
      if (m_encoding == null) {
        m_encoding = "ISO8859_1";
      }
    }

    /************************************************************************
     * Public methods
     ************************************************************************/

    public String readLine() throws IOException {
      StringBuffer sbuf = new StringBuffer();

      int result;
      do {
        result = readLine(m_inputBuffer, 0, m_inputBuffer.length);
        if (result != -1) {
          sbuf.append(new String(m_inputBuffer, 0, result, m_encoding));
        }
      } while (result == m_inputBuffer.length);

      if (sbuf.length() == 0) {
        return null; // Nothing read; we just hit the end of the stream
      }
      sbuf.setLength(sbuf.length() - 2); // cut off \r\n
      return sbuf.toString();
    }

    /**
     * Stops at Content-Length. Once that many bytes are counted it reports -1 even if the stream
     * holds more.
     */
    public int readLine(final byte[] b, final int off, final int len) throws IOException {
      if (m_totalRead >= m_totalExpected) {
        return -1;
      }
      int result = m_olrInputStream.readLine(b, off, len);
      if (result > 0) {
        m_totalRead += result;
      }
      return result;
    }

    public int read(final byte[] b, final int off, final int len) throws IOException {
      if (m_totalRead >= m_totalExpected) {
        return -1;
      }
      int result = m_olrInputStream.read(b, off, len);
      if (result > 0) {
        m_totalRead += result;
      }
      return result;
    }
  }

  /**
   * An input stream that implements the readLine() like nature in the sense that it stops reading from the stream as soon as a new line (\n) is
   * encountered or len bytes is read.
   *
   */
  protected class OptimizedLineReadInputStream {
    BufferedInputStream buffInputStream = null;

    OptimizedLineReadInputStream(final InputStream is) {
      buffInputStream = new BufferedInputStream(is);
    }

    public int read(final byte[] b, final int off, final int len) throws IOException {
      return buffInputStream.read(b, off, len);
    }

    /**
     * Reads byte by byte up to and including the first LF, or until len bytes. Returns the count,
     * -1 if the stream ended before any byte, and 0 when len is not positive.
     */
    public int readLine(final byte[] buffer, int off, final int len) throws IOException {
      if (len <= 0) {
        return 0;
      }
      int count = 0;
      int b;
      while ((b = buffInputStream.read()) != -1) {
        buffer[off++] = (byte) b;
        count++;
        if ((b == '\n') || (count == len)) {
          break;
        }
      }
      return count > 0 ? count : -1;
    }
  }

  /**
   * Holds back the most recent write so that the trailing line break and boundary can be removed from it before it reaches the underlying
   * stream.
   *
   */
  protected class BoundaryBufferedOutputStream extends BufferedOutputStream {
    ByteArrayOutputStream m_baosOne = null;
    ByteArrayOutputStream m_baosTwo = null;
    boolean m_baosOneIsNext = true;

    public BoundaryBufferedOutputStream(final OutputStream out) {
      super(out);

      // The two holders use different thread-local keys so they never hand out the same backing
      // buffer.
      m_baosOne = new TLSByteArrayOutputStream(MULTIPART_TLS_KEY);
      m_baosTwo = new TLSByteArrayOutputStream(MULTIPART_TLS_KEY + "2");

    }

    public BoundaryBufferedOutputStream(final OutputStream out, final int size) {
      super(out, size);

      m_baosOne = new TLSByteArrayOutputStream(MULTIPART_TLS_KEY);
      m_baosTwo = new TLSByteArrayOutputStream(MULTIPART_TLS_KEY + "2");

    }

    /**
     * Called once after the last write, when the held-back holder contains the chunk read just
     * before the closing boundary. The boundary and the CRLF in front of it belong to the
     * delimiter, not the file. So the chunk is cut at the first boundary match, then one trailing
     * LF and one CR are dropped. For example, a held chunk "data\r\n" is written as "data".
     */
    public void removeBoundary(final byte[] boundary) throws IOException {
      // call this method externally that will remove the boundary from the
      // last
      // "write" call in the multipart parsing lifecycle
      ByteArrayOutputStream flushOut = !m_baosOneIsNext ? m_baosOne : m_baosTwo;
      byte[] bufferArray = flushOut.toByteArray();
      int index = indexOf(bufferArray, boundary);
      if (index == -1) {
        index = bufferArray.length;
      }
      // dont write the last newline and carraige return characters in the
      // attachment
      // since these are part of the boundary
      if (bufferArray[index - 1] == '\n') {
        index--;
      }
      if (bufferArray[index - 1] == '\r') {
        index--;
      }
      super.write(bufferArray, 0, index);
    }

    /**
     * Single-byte writes would bypass the held-back chunk logic, so they are refused outright.
     */
    @Override
    public void write(final int b) throws IOException {
      // should not be called
      throw PortalIOException.notImplemented("write");
    }

    @Override
    public void write(final byte[] b) throws IOException {
      write(b, 0, b.length);
    }

    /**
     * Double buffering: each call first sends the chunk held from the previous call to the
     * underlying stream, then holds the new chunk and swaps roles. The most recent write is
     * therefore always held back, so removeBoundary can trim it.
     */
    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
      ByteArrayOutputStream currentOut = m_baosOneIsNext ? m_baosOne : m_baosTwo;
      ByteArrayOutputStream flushOut = !m_baosOneIsNext ? m_baosOne : m_baosTwo;

      // dont flush the current out. wait till the size changes
      if (flushOut.size() > 0) {
        super.write(flushOut.toByteArray(), 0, flushOut.size());
      }
      currentOut.write(b, off, len);
      // switch the current and flush
      m_baosOneIsNext = !m_baosOneIsNext;
      flushOut.reset();
    }
  }

  /**
   * Strip header from input data. Parse length. Strip alternate fork. Pass data to the underlying stream.
   */
  protected class MacBinaryDecoderOutputStream extends FilterOutputStream {
    /**
     * Offset into the MacBinary stream and decoded data fork length. Both are int, so offsets are
     * counted in int range.
     */
    int bytesFiltered = 0;
    int dataForkLength = 0;
    public MacBinaryDecoderOutputStream(final OutputStream out) {
      super(out);
    }

    @Override
    public void write(final int b) throws IOException {
      // MacBinary header bytes 83 to 86 hold the data fork length, big-endian. For example, 00 00
      // 01 00 gives 256, so stream bytes 128 to 383 are passed on and everything else is dropped.
      if ((bytesFiltered <= 86) && (bytesFiltered >= 83)) {
        // bytes 83-86 hold the data fork length, most significant byte first
        int leftShift = (86 - bytesFiltered) * 8;
        dataForkLength |= (b & 0xFF) << leftShift;
      } else if ((bytesFiltered < (128 + dataForkLength)) && (bytesFiltered >= 128)) {
        // data fork
        out.write(b);
      }
      // skipping resource
      bytesFiltered++;
    }

    @Override
    public void write(final byte[] b) throws IOException {
      write(b, 0, b.length);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
      // Fast paths: whole blocks past the data fork are counted and discarded, and blocks lying
      // fully inside the fork are passed through. Blocks that touch the header or straddle a
      // border go byte by byte so each byte is classified.
      if (bytesFiltered >= (128 + dataForkLength)) {
        // done with data fork, skip the rest...
        bytesFiltered += len;
      } else if ((bytesFiltered >= 128) && ((bytesFiltered + len) <= (128 + dataForkLength))) {
        // data fork
        out.write(b, off, len);
        bytesFiltered += len;
      } else {
        // we're at the header or at a block crossing a section border, so send one byte at a time
        for (int i = 0; i < len; i++) {
          write(b[off + i]);
        }
      }
    }
  }

  /**
   * Exposes the parsed multipart parameters as an HttpServletRequest. Session and attribute calls are passed to the original request; most
   * other methods are not implemented.
   */
  protected final class ServletRequest implements HttpServletRequest {
    protected MultipartRequest m_multi = null;

    /************************************************************************
     * Constructor
     ************************************************************************/

    public ServletRequest(final MultipartRequest multi) {
      m_multi = multi;
    }

    /************************************************************************
     * Public methods
     ************************************************************************/

    @Override
    public String getAuthType() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getContextPath() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public Cookie[] getCookies() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public long getDateHeader(final String name) {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getHeader(final String name) {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public Enumeration<String> getHeaderNames() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public Enumeration<String> getHeaders(final String name) {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public int getIntHeader(final String name) {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    /**
     * Always "GET", whatever the original request's method was.
     */
    @Override
    public String getMethod() {
      return "GET";
    }

    @Override
    public String getPathInfo() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getPathTranslated() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getQueryString() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getRemoteUser() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getRequestURI() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public StringBuffer getRequestURL() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getRequestedSessionId() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getServletPath() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    /**
     * Session, attribute and local/remote address calls go to the wrapped request; most other
     * methods throw.
     */
    @Override
    public HttpSession getSession() {
      return m_multi.m_request.getSession();
    }

    @Override
    public HttpSession getSession(final boolean create) {
      return m_multi.m_request.getSession(create);
    }

    @Override
    public Principal getUserPrincipal() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public boolean isRequestedSessionIdFromCookie() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public boolean isRequestedSessionIdFromURL() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public boolean isRequestedSessionIdFromUrl() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public boolean isRequestedSessionIdValid() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public boolean isUserInRole(final String role) {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public Object getAttribute(final String name) {
      return m_multi.m_request.getAttribute(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
      return m_multi.m_request.getAttributeNames();
    }

    @Override
    public String getCharacterEncoding() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public int getContentLength() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getContentType() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public Locale getLocale() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public Enumeration<Locale> getLocales() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getParameter(final String name) {
      return m_multi.getParameter(name);
    }

    /**
     * Builds a new map on every call from the current parameter table.
     */
    @Override
    public Map<String, String[]> getParameterMap() {
      Map<String, String[]> parameters = new HashMap<String, String[]>();
      Enumeration<String> names = m_multi.getParameterNames();
      while (names.hasMoreElements()) {
        String name = names.nextElement();
        parameters.put(name, m_multi.getParameterValues(name));
      }

      return parameters;
    }

    @Override
    public Enumeration<String> getParameterNames() {
      return m_multi.getParameterNames();
    }

    @Override
    public String[] getParameterValues(final String name) {
      return m_multi.getParameterValues(name);
    }

    @Override
    public String getProtocol() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public BufferedReader getReader() throws IOException {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getRealPath(final String path) {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getRemoteAddr() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getRemoteHost() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public RequestDispatcher getRequestDispatcher(final String path) {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getScheme() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getServerName() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public int getServerPort() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public boolean isSecure() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public void removeAttribute(final String name) {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public void setAttribute(final String name, final Object value) {
      m_multi.m_request.setAttribute(name, value);
    }

    @Override
    public void setCharacterEncoding(final String encoding)
        throws UnsupportedEncodingException {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String getLocalAddr() {
      return m_multi.m_request.getLocalAddr();
    }

    @Override
    public String getLocalName() {
      return m_multi.m_request.getLocalName();
    }

    @Override
    public int getLocalPort() {
      return m_multi.m_request.getLocalPort();
    }

    @Override
    public int getRemotePort() {
      return m_multi.m_request.getRemotePort();
    }

    @Override
    public AsyncContext getAsyncContext() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public DispatcherType getDispatcherType() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public ServletContext getServletContext() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public boolean isAsyncStarted() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public boolean isAsyncSupported() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public AsyncContext startAsync() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public AsyncContext startAsync(javax.servlet.ServletRequest servletRequest, ServletResponse servletResponse) {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public boolean authenticate(HttpServletResponse httpServletResponse) throws IOException, ServletException {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public Part getPart(String s) throws IOException, IllegalStateException, ServletException {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public Collection<Part> getParts() throws IOException, IllegalStateException, ServletException {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public void login(String username, String password) throws ServletException {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public void logout() throws ServletException {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public long getContentLengthLong() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public String changeSessionId() {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }

    @Override
    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException, ServletException {
      throw PortalRuntimeException.notImplemented("ServletRequest");
    }
  }

}
