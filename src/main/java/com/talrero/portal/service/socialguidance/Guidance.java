package com.talrero.portal.service.socialguidance;

import java.io.Serializable;

/**
 * A suggested expert: a user, their display name and their endorsement rating for the keywords
 * asked about.
 */
public class Guidance implements Serializable {

	private static final long serialVersionUID = 2417700842231839563L;

	private String userId;
	private String displayName;
	/**
	 * 0.0 until set; no range is enforced here.
	 */
	private double rating;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}
}
