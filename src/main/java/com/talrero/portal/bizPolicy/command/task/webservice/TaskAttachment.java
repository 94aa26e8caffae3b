/*
 * Carries one attachment's metadata and, optionally, its content as a Base64 string. The
 * no-argument constructor and the setters serve XML binding, which needs them. The other
 * constructor copies every field from an IAttachmentItem and reads the content only when asked.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A task attachment as exchanged by the task web services; the content travels Base64 encoded.
 */
@XmlRootElement
public class TaskAttachment implements Serializable {

    private static final long serialVersionUID = -2419186170513380712L;

    String id;
    String name;
    String fileName;
    String contentType;
    /**
     * Wrapper types let a field stay null when the bean is filled by binding and that field is
     * absent.
     */
    Long contentLength;
    Date lastModifiedDate;
    String downloadLink;
    String iconUrl;
    Boolean deletable;
    Boolean updatable;
    /**
     * Stays null when the content was not requested or the item had no stream.
     */
    String base64Data;

    public TaskAttachment() {}

    /**
     * @param includeData whether the content is read and included Base64 encoded
     */
    public TaskAttachment(IAttachmentItem item, boolean includeData) throws IOException {
        this.id = item.getId();
        this.name = item.getName();
        this.fileName = item.getFileName();
        this.contentType = item.getContentType();
        this.contentLength = Long.valueOf(item.getContentLength());
        this.lastModifiedDate = item.getLastModifiedDate();
        this.downloadLink = item.getDownloadLink();
        this.iconUrl = item.getIconUrl();
        this.deletable = Boolean.valueOf(item.isDeletable());
        this.updatable = Boolean.valueOf(item.isUpdatable());
        if (includeData) {
            // Try-with-resources closes the item's stream even when reading or encoding throws;
            // the IOException still reaches the caller.
            try (InputStream in = item.getInputStream()) {
                // Reads the whole content into memory before encoding, and Base64 makes it about a
                // third larger: 3 bytes become 4 characters, so a 300 KB file becomes a 400 KB
                // string.
                this.base64Data = in != null ? Base64.getEncoder().encodeToString(in.readAllBytes()) : null;
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * The Boolean getters use the is prefix with a wrapper type, so callers must allow for null on
     * a bean built by the no-argument constructor.
     */
    public Boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(Boolean deletable) {
        this.deletable = deletable;
    }

    public Boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(Boolean updatable) {
        this.updatable = updatable;
    }

    /**
     * This is the encoded content; decode it with Base64.getDecoder() to get the bytes back.
     */
    public String getBase64Data() {
        return base64Data;
    }

    public void setBase64Data(String base64Data) {
        this.base64Data = base64Data;
    }
}
