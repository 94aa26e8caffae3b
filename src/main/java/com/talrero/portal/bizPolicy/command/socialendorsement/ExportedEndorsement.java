package com.talrero.portal.bizPolicy.command.socialendorsement;

/**
 * Plain holder for one exported row, with the user and endorser as DNs and the keyword id and
 * count as stored.
 */
public class ExportedEndorsement {

    private String userDn;
    private String endorsedByDn;
    private Integer keywordId;
    private Integer count;

    public ExportedEndorsement() {
        super();
    }

    /**
     * The int count is boxed into the Integer field, so an instance built here never holds a null
     * count. The no-argument constructor leaves every field null.
     */
    public ExportedEndorsement(String userDn, String endorsedByDn, Integer keywordId, int count) {
        super();
        this.userDn = userDn;
        this.endorsedByDn = endorsedByDn;
        this.keywordId = keywordId;
        this.count = count;
    }

    /**
     * @return the userDn
     */
    public String getUserDn() {
        return userDn;
    }

    /**
     * @param userDn
     *            the userDn to set
     */
    public void setUserDn(String userDn) {
        this.userDn = userDn;
    }

    /**
     * @return the endorsedByDn
     */
    public String getEndorsedByDn() {
        return endorsedByDn;
    }

    /**
     * @param endorsedByDn
     *            the endorsedByDn to set
     */
    public void setEndorsedByDn(String endorsedByDn) {
        this.endorsedByDn = endorsedByDn;
    }

    /**
     * @return the keywordId
     */
    public Integer getKeywordId() {
        return keywordId;
    }

    /**
     * @param keywordId
     *            the keywordId to set
     */
    public void setKeywordId(Integer keywordId) {
        this.keywordId = keywordId;
    }

    /**
     * @return the count
     */
    public Integer getCount() {
        return count;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(Integer count) {
        this.count = count;
    }

}
