/*
 * Builds a JAXB-serializable snapshot of a comment entry for the task web service. It copies the
 * comment's text, author and timestamp, and wraps its attachments as TaskAttachment objects. The
 * stored user ID is converted from the entry's user URI string to the principal's login name
 * through the directorysystem business policy. When the value is empty or the lookup throws, the
 * raw value is kept. Passing an attachment ID narrows the attachments to that single item.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.comments.ICommentEntry;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TaskComment implements Serializable {

    private static final long serialVersionUID = 7385075656177564511L;

    String id;

    String text;
    String displayText;
    String userID;
    String userDisplayName;
    Date timestamp;


    /**
     * Null when the entry has no attachments, or when a requested attachment ID matches none of
     * them.
     */
    TaskAttachment[] attachments;

    public TaskComment(){}
    /**
     * includeData is passed to every TaskAttachment created here. Failures from those constructors
     * propagate, since this constructor declares Exception.
     */
    public TaskComment(ICommentEntry commentEntry, String attachmentID, boolean includeData) throws Exception {
        this.id = commentEntry.getID();
        this.text = commentEntry.getText();
        this.displayText = commentEntry.getDisplayText();
        this.userID = getLoginUserID(commentEntry.getUserID());
        this.userDisplayName = commentEntry.getUserDisplayName();
        this.timestamp = commentEntry.getTimestamp();

        IAttachmentItem[] list = commentEntry.getAttachments();
        if (list != null && list.length > 0) {
            // Only the first attachment whose ID equals attachmentID is kept, as a one-element
            // array. For example, attachments a, b and c with attachmentID b yield just [b].
            if (attachmentID != null) {
                for (int i = 0; i < list.length; i++) {
                    if (attachmentID.equals(list[i].getId())) {
                        attachments = new TaskAttachment[1];
                        attachments[0] = new TaskAttachment(list[i],includeData);
                        break;
                    }
                }
            }
            else {
                // Without an attachment ID, every attachment is wrapped in its original order.
                attachments = new TaskAttachment[list.length];
                for (int i = 0; i < list.length; i++) {
                    attachments[i] = new TaskAttachment(list[i],includeData);
                }
            }
        }

    }

    public TaskAttachment[] getAttachments() {
        return attachments;
    }

    public void setAttachments(TaskAttachment[] attachments) {
        this.attachments = attachments;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    public String getID() {
        return this.id;
    }
    public void setID(String ID) {
        this.id = ID;
    }

    /**
     * Resolves a user URI string to the principal's login name. The lookup uses a context from
     * ContextFactory.acquireContext(true) and the business policy registered as directorysystem.
     */
    protected String getLoginUserID(String userUriID) {
        String loginUserID = null;
        try {
            if (StringTools.notEmpty(userUriID)) {
                PortalSystem portalSystem = PortalSystem.getPortalSystem();
                if (portalSystem != null) {
                    IURI uri = portalSystem.acquireURI(userUriID);
                    if (uri != null) {
                        IBizPolicyManager bizPolicyManager = PortalSystem
                                .getComponentProvider(IBizPolicyManager.class);
                        if (bizPolicyManager != null) {
                            IDirSystemBizPolicy dirSysBizPolicy = (IDirSystemBizPolicy) bizPolicyManager
                                    .getBizPolicy("directorysystem");
                            IContext context = ContextFactory.acquireContext(true);
                            if (dirSysBizPolicy != null && context != null) {
                                IDirPrincipal dirPrincipal = dirSysBizPolicy.lookupPrincipalByURI(context, uri);
                                // A null principal here raises NullPointerException, which the
                                // catch below turns into the URI fallback.
                                loginUserID = dirPrincipal.getName();
                            }
                        }
                    }
                }
            } else {
                // Input that StringTools.notEmpty rejects is returned unchanged, without any
                // lookup.
                loginUserID = userUriID;

            }
        } catch (Exception exception) {
            // loginUserId is not found, returning the uri instead.
            loginUserID = userUriID;
        }
        return loginUserID;
    }

}
