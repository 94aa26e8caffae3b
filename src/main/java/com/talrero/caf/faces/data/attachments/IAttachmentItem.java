/*
 * Exposes an attached file both as metadata for listing it (names, type, size, change date, link,
 * icon and allowed edits) and as a byte stream whose reading may fail with IOException.
 */
package com.talrero.caf.faces.data.attachments;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * A file attached to an item (task, comment ...).
 */
public interface IAttachmentItem
{
    public String getId();

    public String getName();

    public String getFileName();

    public String getContentType();

    public long getContentLength();

    public Date getLastModifiedDate();

    public String getDownloadLink();

    public String getIconUrl();

    public boolean isDeletable();

    public boolean isUpdatable();

    public InputStream getInputStream() throws IOException;
}
