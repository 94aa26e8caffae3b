package com.talrero.rtl.util.obj;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * A file passed as a property value, for example an upload.
 */
public interface IPortalFileBean {

    public String getKey();

    public void setKey(String key);

    public String getFullFileName();

    public String getOrigFilename();

    public String getContentType();

    public boolean getInsoConvert();

    public void setInsoConvert(boolean insoConvert);

    /**
     * Read the content before release, which frees the temporary data behind it.
     */
    public InputStream getInputStream() throws IOException;

    /**
     * Frees the temporary data held for the file.
     */
    public void release();

    public FileItem getFileItem();
}
