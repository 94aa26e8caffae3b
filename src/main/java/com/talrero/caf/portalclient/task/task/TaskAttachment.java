/*
 * A serializable bean that holds a task attachment's metadata and its content as a Base64 string,
 * with one getter and setter per field and no checks.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Date;

/**
 * An attachment of a task as returned to portal clients over JMS; the content is Base64 encoded.
 */
public class TaskAttachment implements Serializable {

	private static final long serialVersionUID = 555200494606748983L;

	private String id;
	private String name;
	private String fileName;
	private String contentType;
	/**
	 * Boxed, so an unknown length can be null rather than 0.
	 */
	private Long contentLength;
	/**
	 * The Date is stored by reference, so changing it after the setter call changes this
	 * attachment's value.
	 */
	private Date lastModifiedDate;
	private String downloadLink;
	private String iconUrl;
	/**
	 * Boxed Boolean, so the flag can be null as well as true or false.
	 */
	private Boolean deletable;
	private Boolean updatable;
	/**
	 * The content is held as text; nothing here encodes or decodes it.
	 */
	private String base64Data;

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
	 * Returns the Boolean itself, and unboxing a null result into a boolean throws
	 * NullPointerException.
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

	public String getBase64Data() {
		return base64Data;
	}

	public void setBase64Data(String base64Data) {
		this.base64Data = base64Data;
	}
}
