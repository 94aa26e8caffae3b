/*
 * Holds the mutable state that visitors share during a recorded XML import. The output folder and
 * user context are fixed at construction. The context URI, output parent, current element, sync
 * flag and a lazily created list of imported child elements can all be replaced by callers as the
 * traversal moves through the tree. Setters store the references as given, with no copying or
 * locking.
 */
package com.talrero.portal.bizPolicy.command.system.xml.record;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IURI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class RecordingContext {
    protected File outputFolder;
    protected IContext userContext;
    protected Element currentElement;
    protected IURI contextURI;
    protected boolean syncMode = false;
    protected List<Element> importedChildList = null; // holder for children undergoing import
    protected Element outputParent;

    public RecordingContext(File outputFolder, IContext userContext, IURI contextURI, Element outputParent) {
        this.outputFolder = outputFolder;
        this.userContext = userContext;
        this.contextURI = contextURI;
        this.outputParent = outputParent;
    }

    public File getOutputFolder() {
        return outputFolder;
    }

    public IContext getUserContext() {
        return userContext;
    }

    public Element getCurrentElement() {
        return currentElement;
    }

    public void setCurrentElement(Element element) {
        currentElement = element;
    }

    public IURI getContextURI() {
        return contextURI;
    }

    public void setContextURI(IURI contextURI) {
        this.contextURI = contextURI;
    }

    public Element getOutputParent() {
        return outputParent;
    }

    public void setOutputParent(Element outputParent) {
        this.outputParent = outputParent;
    }

    // add object to child list
    public void addImportedChildList(Element childElement) {
        // The list is created on the first add, so getImportedChildList returns null until then
        // and again after a reset.
        if (importedChildList == null) {
            importedChildList = new ArrayList<Element>();
        }
        importedChildList.add(childElement);
    }

    /**
     * Drops the list rather than clearing it, so a list previously returned by
     * getImportedChildList keeps its elements.
     */
    public void resetImportedChildList() {
        importedChildList = null;
    }

    public List<Element> getImportedChildList() {
        return importedChildList;
    }

    public void setImportedChildList(List<Element> childList) {
        importedChildList = childList;
    }

    public boolean isSyncMode() {
        return syncMode;
    }

    public void setSyncMode(boolean syncMode) {
        this.syncMode = syncMode;
    }
}
