/*
 * Bit flags describing which traits a context carries; the int from getTraits combines the
 * single-bit constants below.
 */
package com.talrero.portal.bizPolicy;

public interface ITraits {

    public static final int NONE =           0x00;
    public static final int ACCESS =         0x01;
    public static final int WORKFLOW =       0x02;
    public static final int VERSION =        0x04;
    public static final int POLICY =         0x08;
    public static final int ALIAS =          0x10;
    public static final int EVENTS =         0x20;
    /**
     * 0x3D is 0x01+0x04+0x08+0x10+0x20, so ALL sets every listed bit except WORKFLOW (0x02).
     */
    public static final int ALL =            0x3D;

    public int getTraits();
    public void setTraits(int traits);

    public boolean hasAccess();
    public boolean hasWorkflow();
    public boolean hasVersion();

    public boolean hasPolicy();

    public boolean hasAlias();
    public boolean hasEvents();

    public void updateTraits(int traits, boolean include);
}
