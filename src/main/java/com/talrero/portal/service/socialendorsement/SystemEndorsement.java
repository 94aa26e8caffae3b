package com.talrero.portal.service.socialendorsement;

import java.io.Serializable;
import java.util.List;

/**
 * An endorsement made by the system instead of a user: every listed user gets the rating added
 * for every listed keyword.
 */
public class SystemEndorsement implements Serializable {

	private static final long serialVersionUID = -1960387414525741268L;

	private List<String> userIdsList;
	private List<Integer> keywordIdsList;
	private double rating;

	/**
	 * No-argument constructor for bean-style use; the lists stay null until set.
	 */
	public SystemEndorsement() {
	}

	public SystemEndorsement(List<String> userIdsList, List<Integer> keywordIdsList, double rating) {
		// The lists are stored as passed, without a copy, so later changes by the caller show
		// here.
		this.userIdsList = userIdsList;
		this.keywordIdsList = keywordIdsList;
		this.rating = rating;
	}

	public List<String> getUserIdsList() {
		return userIdsList;
	}

	public void setUserIdsList(List<String> userIdsList) {
		this.userIdsList = userIdsList;
	}

	public List<Integer> getKeywordIdsList() {
		return keywordIdsList;
	}

	public void setKeywordIdsList(List<Integer> keywordIdsList) {
		this.keywordIdsList = keywordIdsList;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}
}
