/*
 * Holds a style thing's icon, CSS and path in a StyleInfo that is created lazily and read from the
 * database on first use. Two transient flags decide whether a getter must load. A load sets
 * hasStyleInfo, while values put in memory set hasStyleInfoPut and suppress loading, so they are
 * returned as given. setStyleInfo saves and refreshes the thing. invalidate clears both flags so
 * the next getter reloads.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.IStyle;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;

public class Style extends Thing implements IStyle {
    private static final long serialVersionUID = 829448445334543736L;
    /**
     * Both flags are transient, so after deserialization they are false and the next getter loads
     * from the database again.
     */
    private transient boolean hasStyleInfo = false;
    private transient boolean hasStyleInfoPut = false;
    private StyleInfo styleInfo;

    public Style(IThingID thingID) {
        super(thingID);
    }

    public Style() {
        super();
    }

    private StyleInfo getStyleInfo() {
        if (this.styleInfo == null) {
            this.styleInfo = new StyleInfo(this.thingID);
        }

        return this.styleInfo;
    }

    private StyleInfo loadStyleInfo() throws MetaException {
        getStyleInfo();

        // Loads only when neither flag is set, so values supplied by putStyleInfo are not
        // overwritten by the stored ones.
        if (!this.hasStyleInfo && !this.hasStyleInfoPut) {
            this.styleInfo.loadExtendedInfo();
            this.hasStyleInfo = true;
        }

        return this.styleInfo;
    }

    public void putStyleInfo(String icon, String css, String path) {
        getStyleInfo().putStyleInfo(icon, css, path);
        this.hasStyleInfoPut = true;
    }
    
    public String getCss() throws MetaException {
        return loadStyleInfo().getCss();
    }

    @Override
    public String getIcon() throws MetaException {
        return loadStyleInfo().getIcon();
    }

    public String getPath() throws MetaException {
        return loadStyleInfo().getPath();
    }

    public void setStyleInfo(String icon, String css, String path)
            throws MetaException {
        this.hasStyleInfo = false;
        this.hasStyleInfoPut = false;
        getStyleInfo();
        this.styleInfo.setStyleInfo(icon, css, path);
        // hasStyleInfo is set only after the save and refresh succeed, marking the saved values as
        // current so later getters skip the load.
        mc.getThingService().refreshThing(this.thingID, false);
        this.hasStyleInfo = true;
    }

    @Override
    protected void invalidate() {
        this.hasStyleInfo = false;
        this.hasStyleInfoPut = false;
        super.invalidate();
    }

    @Override
    protected void updateThingID(IThingID newID) {
        super.updateThingID(newID);

        // Only an info that already exists is retargeted; otherwise getStyleInfo builds it later
        // from the current thingID.
        if (this.styleInfo != null) {
            this.styleInfo.setThingID(newID);
        }
    }

    @Override
    public void saveExtendedInfo() throws MetaException {
        getStyleInfo().setThingID(this.thingID);
        getStyleInfo().saveExtendedInfo();
        super.saveExtendedInfo();
    }

    @Override
    public void loadExtendedInfo() throws MetaException {
        getStyleInfo().loadExtendedInfo();
        super.loadExtendedInfo();
    }
}
