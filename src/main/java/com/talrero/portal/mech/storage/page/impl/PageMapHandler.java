/*
 * Fills the PageData given to the constructor from a tree of maps, lists and strings. loadFromMap
 * walks the top-level keys and hands each row map to toRowData, which hands column maps to
 * toColumnData. A column item becomes a portlet through toPortletData when it has a "uri" key, and
 * otherwise goes back into toRowData, so rows and columns can nest to any depth. Unknown keys and
 * values of the wrong type are skipped without any report. Every URI string is first resolved
 * through the portal system, and a plain URI is built only when that returns null.
 */
package com.talrero.portal.mech.storage.page.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.mech.storage.page.WiredProperty;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no state besides the target page, which receives only add and set calls; nothing in it is
 * cleared before a load.
 */
public class PageMapHandler {

    /**
     * Target of every add and set call made while loading; supplied by the caller and never
     * replaced.
     */
    private PageData pageData;

    public PageMapHandler(PageData pageData) {
        this.pageData = pageData;
    }

    /**
     * Dispatches on each top-level key: "hobos" and "floaters" hold lists of portlet maps, "rows"
     * a list of row maps, "layout" a map of string pairs and "uri" a string. Entries are handled
     * in the map's iteration order and list elements in list order, so {"rows":[{...},{...}],
     * "uri":"p1"} adds two rows and sets the uri.
     */
    public void loadFromMap(Map<?, ?> data) throws PortalException {
        Map.Entry<?, ?> entry;
        Object key;

        Set<?> entrySet = data.entrySet();
        for (Object object: entrySet) {
            entry = (Map.Entry<?, ?>) object;
            key = entry.getKey();

            if ("hobos".equals(key)) {
                Object hobosValue = entry.getValue();
                // A missing or non-list value is ignored, and so is any list element that is not a
                // map.
                if (hobosValue instanceof List) {
                    List<?> list = (List<?>) hobosValue;

                    for (Object object2: list) {
                        if (object2 instanceof Map) {
                            Map<String,Object> pdMap = (Map) object2;
                            PortletData portletData = toPortletData(pdMap);
                            pageData.addHobo(portletData);
                        }
                    }
                }
            } else if ("floaters".equals(key)) {
                Object floatersValue = entry.getValue();
                if (floatersValue instanceof List) {
                    List<?> list = (List<?>) floatersValue;

                    for (Object object2: list) {
                        if (object2 instanceof Map) {
                            Map<String,Object> pdMap = (Map) object2;
                            PortletData portletData = toPortletData(pdMap);
                            pageData.addFloater(portletData);
                        }
                    }
                }
            } else if ("rows".equals(key)) {
                Object rowValue = entry.getValue();
                if (rowValue instanceof List) {
                    List<?> list = (List<?>) rowValue;

                    for (Object object2: list) {
                        if (object2 instanceof Map) {
                            Map<String,Object> pdMap = (Map) object2;
                            RowData rowData = toRowData(pdMap);
                            pageData.addRow(rowData);
                        }
                    }
                }
            } else if ("layout".equals(key)) {
                Object layoutValue = entry.getValue();
                if (layoutValue instanceof Map) {
                    Map<?,?> map = (Map<?,?>) layoutValue;
                    Set<?> layoutEntrySet = map.entrySet();
                    for (Object object2: layoutEntrySet) {
                        Map.Entry<?,?> layoutEntry = (Map.Entry<?,?>) object2;
                        Object entryKey = layoutEntry.getKey();
                        Object entryValue = layoutEntry.getValue();
                        // Only string-to-string pairs are copied, so {"width":"100%", "cols":3}
                        // sets width and drops cols.
                        if (entryKey instanceof String && entryValue instanceof String) {
                            pageData.setLayoutProperty((String)entryKey, (String)entryValue);
                        }
                    }
                }
            } else if ("uri".equals(key)) {
                Object entryValue = entry.getValue();
                if (entryValue instanceof String) {
                    // The portal system's resolution wins; a plain URI is built from the same
                    // string only when that returns null.
                    IURI uri = PortalSystem.getPortalSystem().acquireURI((String) entryValue);
                    if (uri == null) {
                        uri = new URI((String) entryValue);
                    }
                    pageData.setUri(uri);
                }
            }

        }

    }

    /**
     * Builds one row from "layout" string pairs, "columns" as a list of column maps and
     * "attributes" as a list of strings. It is called by loadFromMap for top-level rows and by
     * toColumnData for rows nested in a column, so the two methods recurse through each other.
     */
    protected RowData toRowData(Map<String, Object> pdMap) throws PortalException {
        Map.Entry<?, ?> entry;
        Object key;

        RowData rowData = new RowData();
        Set<?> entrySet = pdMap.entrySet();
        for (Object object: entrySet) {
            entry = (Map.Entry<?, ?>) object;
            key = entry.getKey();
            if ("layout".equals(key)) {
                Object layoutValue = entry.getValue();
                if (layoutValue instanceof Map) {
                    Map<?,?> map = (Map<?,?>) layoutValue;
                    Set<?> layoutEntrySet = map.entrySet();
                    for (Object object2: layoutEntrySet) {
                        Map.Entry<?,?> layoutEntry = (Map.Entry<?,?>) object2;
                        Object entryKey = layoutEntry.getKey();
                        Object entryValue = layoutEntry.getValue();
                        if (entryKey instanceof String && entryValue instanceof String) {
                            rowData.setLayoutProperty((String)entryKey, (String)entryValue);
                        }
                    }
                }
            } else if ("columns".equals(key)) {
                Object columnsValue = entry.getValue();
                if (columnsValue instanceof List) {
                    List<?> list = (List<?>) columnsValue;

                    for (Object object2: list) {
                        if (object2 instanceof Map) {
                            Map<String,Object> colMap = (Map) object2;
                            ColumnData columnData = toColumnData(colMap);
                            rowData.addColumn(columnData);
                        }
                    }
                }
            } else if ("attributes".equals(key)) {
                Object columnsValue = entry.getValue();
                if (columnsValue instanceof List) {
                    List<?> list = (List<?>) columnsValue;

                    for (Object object2: list) {
                        // Only String elements become attributes, so ["a", 5, "b"] adds a and b.
                        if (object2 instanceof String) {
                            rowData.addAttribute((String) object2);
                        }
                    }
                }
            }

        }
        return rowData;
    }

    /**
     * Builds one column from "layout" string pairs, "items" as a mixed list of portlets and nested
     * rows, and "attributes" as strings.
     */
    protected ColumnData toColumnData(Map<String, Object> colMap) throws PortalException {
        Map.Entry<?, ?> entry;
        Object key;

        ColumnData columnData = new ColumnData();
        Set<?> entrySet = colMap.entrySet();
        for (Object object: entrySet) {
            entry = (Map.Entry<?, ?>) object;
            key = entry.getKey();
            if ("layout".equals(key)) {
                Object layoutValue = entry.getValue();
                if (layoutValue instanceof Map) {
                    Map<?,?> map = (Map<?,?>) layoutValue;
                    Set<?> layoutEntrySet = map.entrySet();
                    for (Object object2: layoutEntrySet) {
                        Map.Entry<?,?> layoutEntry = (Map.Entry<?,?>) object2;
                        Object entryKey = layoutEntry.getKey();
                        Object entryValue = layoutEntry.getValue();
                        if (entryKey instanceof String && entryValue instanceof String) {
                            columnData.setLayoutProperty((String)entryKey, (String)entryValue);
                        }
                    }
                }
            } else if ("items".equals(key)) {
                Object itemsValue = entry.getValue();
                if (itemsValue instanceof List) {
                    List<?> list = (List<?>) itemsValue;

                    for (Object object2: list) {
                        if (object2 instanceof Map) {
                            Map<String,Object> itemMap = (Map) object2;

                            // Only the presence of a "uri" key decides the kind: {"uri":"x"}
                            // becomes a portlet, while {"columns":[...]} or even an empty map
                            // becomes a nested row through toRowData.
                            if (itemMap.containsKey("uri")) {
                                PortletData portletData = toPortletData(itemMap);
                                columnData.addPortlet(portletData);
                            } else {
                                RowData rowData = toRowData(itemMap);
                                columnData.addItem(rowData);
                            }

                        }
                    }
                }
            } else if ("attributes".equals(key)) {
                Object columnsValue = entry.getValue();
                if (columnsValue instanceof List) {
                    List<?> list = (List<?>) columnsValue;

                    for (Object object2: list) {
                        if (object2 instanceof String) {
                            columnData.addAttribute((String) object2);
                        }
                    }
                }
            }

        }
        return columnData;
    }

    /**
     * Reads the portlet map by direct lookup of "uri", "properties", "layout" and "wiring", and
     * ignores other keys. Calls from toColumnData always pass a map holding "uri", while
     * loadFromMap passes every hobo and floater map as it is.
     */
    protected PortletData toPortletData(Map<String, Object> pdMap)  throws PortalException {

        PortletData portletData = new PortletData();

        // A value that is not a String makes this cast throw ClassCastException.
        String uriStr = (String) pdMap.get("uri");
        IURI uri = PortalSystem.getPortalSystem().acquireURI(uriStr);
        if (uri == null) {
            uri = new URI(uriStr);
        }
        portletData.setUri(uri);

        Object propertiesObj = pdMap.get("properties");
        // Property values keep their original object types and are not turned into strings.
        if (propertiesObj instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) propertiesObj;
            Set<?> layoutEntrySet = map.entrySet();
            for (Object object3: layoutEntrySet) {
                Map.Entry<String, ?> layoutEntry = (Map.Entry<String, ?>) object3;
                String name = layoutEntry.getKey();
                Object value = layoutEntry.getValue();
                portletData.addProperty(name, value);
            }
        }

        Object layoutObj = pdMap.get("layout");
        if (layoutObj instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) layoutObj;
            Set<?> layoutEntrySet = map.entrySet();
            for (Object object3: layoutEntrySet) {
                Map.Entry<String, String> layoutEntry = (Map.Entry<String, String>) object3;
                String name = layoutEntry.getKey();
                String value = layoutEntry.getValue();
                portletData.addLayoutProperty(name, value);
            }
        }

        // Each wiring entry maps a local name to a map naming a source "portlet" and its
        // "property"; for example {"in": {"portlet":"p2", "property":"out"}} wires "in" to
        // property out of p2. Entries whose value is not a map are skipped.
        Object wiringObj = pdMap.get("wiring");
        if (wiringObj instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) wiringObj;
            Set<?> wiringEntrySet = map.entrySet();
            for (Object object3: wiringEntrySet) {
                Map.Entry<String, ?> wiringEntry = (Map.Entry<String, ?>) object3;
                String name = wiringEntry.getKey();
                if (wiringEntry.getValue() instanceof Map) {
                    Map<String, ?> valueMap = (Map<String, ?>) wiringEntry.getValue();
                    // The wired portlet reference goes through the same resolve-then-fallback step
                    // as the portlet's own uri.
                    IURI portlet = PortalSystem.getPortalSystem().acquireURI((String) valueMap.get("portlet"));
                    if (portlet == null) {
                        portlet = new URI((String) valueMap.get("portlet"));
                    }
                    String property = (String) valueMap.get("property");
                    WiredProperty wiredProperty = new WiredProperty(portlet, property);
                    portletData.addWiredProperty(name, wiredProperty);
                }

            }
        }

        return portletData;
    }

}
