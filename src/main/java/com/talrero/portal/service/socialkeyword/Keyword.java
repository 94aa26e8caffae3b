package com.talrero.portal.service.socialkeyword;

import java.io.Serializable;

/**
 * A keyword (for example a tag) that users can be endorsed for. The type is kept as text: the
 * type name ("tag") for callers, its numeric form for storage (see KeywordHelper).
 */
public class Keyword implements Serializable {

	private static final long serialVersionUID = -3170436530398016712L;

	/**
	 * Null when built with the two-argument constructor, i.e. no ID is known yet.
	 */
	private Integer keywordID;
	private String keywordName;
	/**
	 * Stored as given; no check that it is a known type name.
	 */
	private String type;

	public Keyword() {
	}

	public Keyword(String keywordName, String type) {
		this.keywordName = keywordName;
		this.type = type;
	}

	public Keyword(Integer keywordID, String keywordName, String type) {
		this.keywordID = keywordID;
		this.keywordName = keywordName;
		this.type = type;
	}

	public Integer getKeywordID() {
		return keywordID;
	}

	public void setKeywordID(Integer keywordID) {
		this.keywordID = keywordID;
	}

	public String getKeywordName() {
		return keywordName;
	}

	public void setKeywordName(String keywordName) {
		this.keywordName = keywordName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// No equals or hashCode, so two keywords with the same values are still distinct objects.
		return "Keyword [keywordID=" + keywordID + ", keywordName=" + keywordName + ", type=" + type + "]";
	}
}
