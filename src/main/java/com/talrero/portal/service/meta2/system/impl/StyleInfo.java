/*
 * Stores a style's icon, CSS and path and moves them to and from the database through two stored
 * procedures keyed by the thing's database ID. putStyleInfo changes memory only, while
 * setStyleInfo also saves. SQL failures are rethrown as MetaException.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.IStyleInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

public class StyleInfo extends ThingInfoBase implements Serializable, IStyleInfo {
    private static final long serialVersionUID = 1028195149602917546L;
    String icon;
    String css;
    String path;


    public StyleInfo(IThingID thingID) {
        super(thingID);
    }

    @Override
    public void loadExtendedInfo() throws MetaException {
        // The worker is closed by try-with-resources. The three requested VARCHAR outputs are read
        // by position as icon, css and path.
        try (ISqlWorker worker = this.mc.createWorker()) {
            Object[] rgo = worker.executeQueryProcOut("spStyleLoad",
                    new Object[]{this.thingID.getDbID()},
                    new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR});
            this.icon = Atomic.getString(rgo[0]);
            this.css = Atomic.getString(rgo[1]);
            this.path = Atomic.getString(rgo[2]);
            
        } catch (SQLException e) {
            throw new MetaException(e);
        }
    }

    public String getCss() throws MetaException {
        return this.css;
    }

    public void putStyleInfo(String icon, String css, String path) {
        this.icon = icon;
        this.css = css;
        this.path = path;
    }

    public void setStyleInfo(String icon, String css, String path)
            throws MetaException {
        putStyleInfo(icon, css, path);
        // Because putStyleInfo replaces all three fields, a null argument is passed to the save
        // procedure as null rather than as the previous value.
        saveExtendedInfo();
    }

    @Override
    public void saveExtendedInfo() throws MetaException {
        try (ISqlWorker worker = this.mc.createWorker()) {
            // Arguments go in the order database ID, icon, css, path.
            worker.executeUpdateProc("spStyleSave", new Object[]
            {this.thingID.getDbID(), this.icon, this.css, this.path});
        } catch (SQLException e) {
            throw new MetaException(e);
        }
    }

    public String getIcon() {
        return this.icon;
    }
    
    public String getPath() {
        return this.path;
    }
}
