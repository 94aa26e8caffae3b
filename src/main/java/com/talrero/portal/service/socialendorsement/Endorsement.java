/*
 * Serializable record of a skill keyword id, who endorsed it and an endorsement count held as a
 * double. The two-argument constructor leaves the count at 0.0.
 */
package com.talrero.portal.service.socialendorsement;

import java.io.Serializable;

public class Endorsement implements Serializable {

	private static final long serialVersionUID = 5888972140183922582L;
	
	private Integer keywordId;
	private String endorseBy = "";
	private double endorseCount;
	
	public Endorsement() {
		
	}
	
	public Endorsement(Integer keywordId, String endorseBy) {
		super();
		this.keywordId = keywordId;
		this.endorseBy = endorseBy;
	}

	public Endorsement(Integer keywordId, String endorseBy, double endorseCount) {
		super();
		this.keywordId = keywordId;
		this.endorseBy = endorseBy;
		this.endorseCount = endorseCount;
	}

	/**
	 * Unboxes the Integer field, so on an instance from the no-argument constructor, where
	 * keywordId is still null, this throws NullPointerException.
	 */
	public int getKeywordId() {
		return keywordId;
	}

	public void setKeywordId(int keywordId) {
		this.keywordId = keywordId;
	}

	public String getEndorseBy() {
		return endorseBy;
	}

	public void setEndorseBy(String endorseBy) {
		this.endorseBy = endorseBy;
	}

	public double getEndorseCount() {
		return endorseCount;
	}

	public void setEndorseCount(double endorseCount) {
		this.endorseCount = endorseCount;
	}
}
