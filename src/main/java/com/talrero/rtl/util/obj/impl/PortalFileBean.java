/*
 * Wraps one uploaded file whose content comes from one of three sources: a Jetty multipart part, a
 * file path, or an in-memory byte array. getInputStream and the inner write method check these in
 * the order part, path, bytes, while the inner get method checks part, bytes, path. The bean can
 * be handed to an object pool through getPool and setPool, and release deletes the backing part or
 * file and clears the metadata. getFileItem lazily creates one inner commons-fileupload FileItem
 * view that delegates every read and setter back to this bean, so the same content can go to code
 * expecting a FileItem.
 */
package com.talrero.rtl.util.obj.impl;

import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.net.MultipartRequest;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.eclipse.jetty.util.MultiPartInputStreamParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of an uploaded file Bean.
 */
public class PortalFileBean
    implements IPooledObject<IPortalFileBean>, IPortalFileBean
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The path is set only when the part has a file on disk, but filePart is checked first by
     * every reader, so the path is used here only by the FileItem equality match; m_key stays
     * null.
     */
    public PortalFileBean(MultiPartInputStreamParser.MultiPart uploadedFile)
    {
        if (uploadedFile.getFile() != null)
            m_fullFileName = uploadedFile.getFile().getAbsolutePath();
        this.filePart = uploadedFile;
        m_origFilename = uploadedFile.getContentDispositionFilename();
        m_contentType = uploadedFile.getContentType();

    }

    /**
     * Constructor.
     * @param uploadedFile the orignal wmPortal uploaded MultipartRequest.UploadedFile
     */
    @Deprecated
    public PortalFileBean(MultipartRequest.UploadedFile uploadedFile)
    {
    	m_fullFileName = uploadedFile.getFullFileName();
		m_origFilename = uploadedFile.getFilesystemName();
		m_contentType = uploadedFile.getContentType();
		// getFile is called only for its side effect; its result and any IOException are dropped.
		try {
			uploadedFile.getFile();
		} catch (IOException e) {}
		// Turns off the upload's own cleanup, leaving deletion of the file at m_fullFileName to
		// release.
		uploadedFile.setShouldCleanup(false);
    }

    public PortalFileBean(String key, String fullFileName, String filename, String contentType, boolean insoConvert)
    {
    	m_key = key;
    	m_fullFileName = fullFileName;
    	m_origFilename = filename;
    	m_contentType = contentType;
    	m_insoConvert = insoConvert;
    }

    /**
     * Reads the whole stream into memory; on an IOException a warning is logged and m_data stays
     * null, so with no path getInputStream returns null.
     */
    public PortalFileBean(String key, InputStream inStream, String filename, String contentType, boolean insoConvert)
    {
    	this(key, (String)null, filename, contentType, insoConvert);
    	// cache the stream contents in memory
    	try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			FileUtil.copyStream(inStream, outStream);
			m_data = outStream.toByteArray();
		} catch (IOException e) {
			logger.warn("Could not cache a stream", e);
    	}
    }

    /**
     * The array is kept as given and is not copied, so later changes by the caller show through
     * get and getInputStream.
     */
    public PortalFileBean(String key, byte[] fileData, String filename, String contentType, boolean insoConvert)
    {
    	this(key, (String)null, filename, contentType, insoConvert);
    	m_data = fileData;
    }

    public String getKey()
    {
    	return m_key;
    }

    public void setKey(String key)
    {
    	m_key = key;
    }

    public String getFullFileName()
    {
    	return m_fullFileName;
    }

    public void setFullFileName(String fullFileName)
    {
    	m_fullFileName = fullFileName;
    }

    public String getOrigFilename()
    {
    	return m_origFilename;
    }

    public void setOrigFilename(String origFilename)
    {
    	m_origFilename = origFilename;
    }

    public String getContentType()
    {
    	return m_contentType;
    }

    public void setContentType(String contentType)
    {
    	m_contentType = contentType;
    }

    public boolean getInsoConvert()
    {
    	return m_insoConvert;
    }

    public void setInsoConvert(boolean insoConvert)
    {
    	m_insoConvert = insoConvert;
    }

    /**
     * Gets the input stream for this file.
     * @return an input stream for this file
     * @throws IOException errors
     */
    public InputStream getInputStream() throws IOException
    {
        // A part wins over a path, and a path over cached bytes, even when more than one is set.
        if (filePart != null)
            return filePart.getInputStream();
        if (m_fullFileName != null)
            return FileUtil.getInputStream(m_fullFileName);
        if (m_data != null)
        	return new ByteArrayInputStream(m_data);
    	// Reached only when no source is set, for example after release on a bean built from
    	// bytes.
    	return null;
    }

    /**
     * Deletes the file if it was a temporary one.
     */
    public void release()
    {
        // Part delete errors are printed rather than thrown; m_key, m_fullFileName and filePart
        // keep their values after release.
        if (filePart != null) {
            try {
                filePart.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (m_fullFileName != null)
            new File(m_fullFileName).delete();
        m_origFilename = null;
        m_contentType = null;
        m_insoConvert = false;
        m_data = null;
    }

    /**
     * @see IPooledObject#getPool
     */
    public IObjectPool<IPortalFileBean> getPool()
    {
        return m_pool;
    }

    /**
     * @see IPooledObject#setPool
     */
    public void setPool(IObjectPool<IPortalFileBean> pool)
    {
        m_pool = pool;
    }

	public String toString()
	{
		return getOrigFilename();
	}

	public boolean equals(Object o)
	{
		// Another bean is equal if it is the same object or shares the same part, the same path
		// string, or the same data array reference.
		if (o instanceof PortalFileBean) {
			if (o == this)
				return true;
			PortalFileBean p = (PortalFileBean)o;
			if ((filePart != null) && filePart.equals(p.filePart))
				return true;
			if ((m_fullFileName!= null) && m_fullFileName.equals(p.m_fullFileName))
				return true;
			if ((m_data!= null) && m_data.equals(p.m_data))
				return true;
		}
		else if (o instanceof FileItem) {
			// A FileItem matches if it is this bean's own view, or if the last path segment of our
			// path equals that of the item's name, for example "/tmp/u1/a.txt" against "a.txt".
			if (o == m_fileItem)
				return true;
			FileItem p = (FileItem)o;
			if ((m_fullFileName!= null) &&
					PathUtil.getLastPathSegment(m_fullFileName).equals(
					PathUtil.getLastPathSegment(p.getName())))
				return true;
			// Equality with an array here is by reference, so only the same array instance
			// matches.
			if ((m_data!= null) && p.isInMemory() && m_data.equals(p.get()))
				return true;
		}
		return false;
	}

	public int hashCode()
	{
		// The hash comes from the original filename, e.g. "a.txt".hashCode(); with no name it
		// falls back to the part, then the data array, then "" so it never throws.
		String s = toString();
		if (s == null) {
			if (filePart != null)
				return filePart.hashCode();
			if (m_data != null)
				return m_data.hashCode();
			s = "";
		}
		return s.hashCode();
	}

    /**
     * Transient so the pool reference is not serialized with the bean.
     */
    protected transient IObjectPool<IPortalFileBean> m_pool = null;
    protected String m_key;
    protected String m_fullFileName;
    protected String m_origFilename;
    protected String m_contentType;
    protected boolean m_insoConvert;
    protected byte[] m_data = null;
    protected MultiPartInputStreamParser.MultiPart filePart;

    /**
     * Created on first call to getFileItem and then reused, so each bean has at most one view.
     */
    protected FileItem m_fileItem = null;

    @Override
    public FileItem getFileItem()
    {
    	if (m_fileItem == null) {
    		m_fileItem = new PFBFileItem();
    	}
    	return m_fileItem;
    }

    /**
     * Inner class that reads the outer fields directly, so changes to the bean are seen at once.
     */
    public class PFBFileItem implements FileItem
    {
        private static final long serialVersionUID = -5998896129561884860L;

        public IPortalFileBean getPortalFileBean()
        {
            return PortalFileBean.this;
        }

        public void delete()
        {
        	PortalFileBean.this.release();
        }

            /**
             * Falls back to reading the file at m_fullFileName; if that fails or yields null, an
             * empty array is returned so getSize reports 0.
             */
            public byte[] get()
        {
                if (filePart != null)
                    return filePart.getBytes();
                if (m_data != null)
                    return m_data;
                byte[] bytes = null;
                try {
                    bytes = FileUtil.getContentToByteArray(m_fullFileName );
                } catch ( IOException e ) {
                    logger.warn(e.getMessage(),e);
                }
                if ( bytes != null )
                    return bytes;
                return new byte[0];
        }

        public String getContentType()
        {
            return PortalFileBean.this.getContentType();
        }

        public String getFieldName()
        {
            return PortalFileBean.this.getKey();
        }

        public InputStream getInputStream() throws IOException
        {
            return PortalFileBean.this.getInputStream();
        }

        public String getName()
        {
            return PortalFileBean.this.getOrigFilename();
        }

        public OutputStream getOutputStream() throws IOException
        {
            // Writes to the bean's own path if set, otherwise to a new temp file whose name is not
            // stored, so later reads do not see that content.
            String fileName = m_fullFileName;
            if (fileName == null)
                fileName = FileUtil.getTempFile(null);
            return FileUtil.getPersistentStream(fileName);
        }

        public long getSize()
        {
            // Loads the full content just to count its bytes.
            byte[] bytes = get();
            return bytes.length;
        }

        public String getString()
        {
            // Decodes with the platform default charset.
            return new String(get());
        }

        public String getString(String characterEncoding) throws UnsupportedEncodingException
        {
            // A null or empty encoding falls back to the default charset.
            if (characterEncoding!=null && characterEncoding.length() > 0) {
                return new String (get(),characterEncoding);
            }
            return getString();
        }

        public boolean isFormField()
        {
            return false;
        }

        public boolean isInMemory()
        {
        	// True for a part held without a backing file, or when bytes are cached.
        	return (((filePart != null) && (filePart.getFile() == null)) || (m_data != null));
        }

        public void setFieldName(String name)
        {
            PortalFileBean.this.setKey(name);
        }

        public void setFormField(boolean isFormField)
        {
        	;   // no op
        }

        public void write(File file) throws Exception
        {
            // Same precedence as getInputStream(): a multipart part is copied from its stream.
            if (filePart != null) {
                // Both streams are closed by try-with-resources even if the copy fails.
                try (InputStream in = filePart.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    FileUtil.copyStream(in, out);
                }
            }
            else if ( m_fullFileName != null ) {
            	FileUtil.copyFile(PortalFileBean.this.m_fullFileName, file.getAbsolutePath(), true);
            }
            else if ( m_data != null ) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(m_data);
                }
                finally {
                    // Close errors are swallowed so they do not hide a write error.
                    try {
                        out.close();
                    }
                    catch (Exception e){}
                }
            }
            // The path and data are cleared after copying, so the bean no longer reads from them;
            // filePart is left set.
            m_fullFileName = null;
            m_data = null;
        }

        @Override
        public boolean equals(Object obj)
        {
            return PortalFileBean.this.equals(obj);
        }

        @Override
        public int hashCode()
        {
            return PortalFileBean.this.hashCode();
        }

        @Override
        public String toString()
        {
            return PortalFileBean.this.toString();
        }

        @Override
        public FileItemHeaders getHeaders() {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public void setHeaders(FileItemHeaders headers) {
            throw new UnsupportedOperationException("Not implemented");
        }
    };
}
