/*
 * Collects import messages for the current user session. One ImportSessionContext is kept per
 * session under the "ImportSessionContext" attribute and created on first request; a call without
 * a usable context gets a fresh instance that is not stored. Besides the message list, it holds
 * the current asset type and name, a stack of context names, and an optimized-install flag that
 * starts true. ImportMessage carries a type code, one or more text lines, the asset it concerns
 * and a creation timestamp. createMapKey builds "type|name" keys that identify messages by their
 * asset.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.caf.common.ListTools;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

/**
 * This class wraps the messsages which are generated during the import process
 */
public class ImportSessionContext
{
    /**
     * Session attribute key under which the shared instance is stored.
     */
    protected static final String IMPORT_SESSION_PROVIDER_SESSION_KEY = "ImportSessionContext";

    /**
     * Messages in the order they were added; getMessages hands out this list itself, so changes
     * made by callers show up here.
     */
    protected List<ImportMessage> messageList = new ArrayList<ImportMessage>();
    private Stack<String> contextStack = new Stack<String>();

    private String currentAssetType = null;
    private String currentAssetName = null;
    private boolean optimizedInstall = true;

    /**
     * Protected, so instances come from getSessionInstance or from subclasses.
     */
    protected ImportSessionContext()
    {
    }

    /**
     * Any failure to acquire a context is swallowed; the null context then leads to a new,
     * unstored instance.
     */
    public static ImportSessionContext getSessionInstance()
    {
        IContext context = null;
        try
        {
            context = ContextFactory.acquireContext(false);
        }
        catch (Exception e)
        {
            // context retrieval failed
        }
        return getSessionInstance(context);
    }

    public static ImportSessionContext getSessionInstance(IContext context)
    {
        ImportSessionContext importContext = null;
        if (context != null)
        {
            // Looked up in session scope, so all requests of one session share the same message
            // list.
            importContext = (ImportSessionContext) context.getAttribute(IMPORT_SESSION_PROVIDER_SESSION_KEY, IContext.SCOPE_SESSION);
            if (importContext == null)
            {
                importContext = new ImportSessionContext();
                // Stored at once so that later calls in the same session find this instance.
                context.setAttribute(IMPORT_SESSION_PROVIDER_SESSION_KEY, importContext, IContext.SCOPE_SESSION);
            }
        }
        else
        {
            // With no context nothing is stored, so messages added here are lost once the caller
            // drops the reference.
            importContext = new ImportSessionContext();
        }
        return importContext;
    }

    /**
     * Static entry point that looks up the session instance itself; the asset is passed in
     * explicitly and not taken from the current asset fields.
     */
    public static void addMessage(int type, String text, String assetName, String assetType)
    {
        ImportMessage msg = new ImportMessage(type, text, assetName, assetType);
        getSessionInstance().addMessage(msg);
    }

    public void addMessage(int type, String text)
    {
        // The message takes this instance's current asset name and type and is added to the
        // instance found for the current session.
        ImportMessage msg = new ImportMessage(type, text, currentAssetName, currentAssetType);
        getSessionInstance().addMessage(msg);
    }

    public void addMessage(ImportMessage msg)
    {
        // A null message is ignored.
        if (msg != null)
        {
            messageList.add(msg);
        }
    }

    public void pushContext(String contextName)
    {
        contextStack.push(contextName);
    }

    public String popContext()
    {
        // Throws EmptyStackException when more pops are made than pushes.
        return contextStack.pop();
    }

    public void setCurrentAssetType(String assetType)
    {
        this.currentAssetType = assetType;
    }

    public String getetCurrentAssetType()
    {
        return this.currentAssetType;
    }

    public void setCurrentAssetName(String assetName)
    {
        this.currentAssetName = assetName;
    }

    public String getCurrentAssetName()
    {
        return this.currentAssetName;
    }

    public List<ImportMessage> getMessages()
    {
        return messageList;
    }

    public boolean isOptimizedInstall()
    {
        return optimizedInstall;
    }

    public void setOptimizedInstall(boolean optimizedInstall)
    {
        this.optimizedInstall = optimizedInstall;
    }

    /**
     * Gets a string uniquely identifying an import message by joining its type and name together in a string.
     *
     * @param msg
     *            ImportMessage to identify
     */
    protected static String createMapKey(ImportMessage msg)
    {
        return createMapKey(msg.assetType, msg.assetName);
    }

    /**
     * Gets a string uniquely identifying an import message by joining an asset type and name together in a string.
     *
     * @param assetType
     *            asset type, or null for "unknown"
     * @param assetName
     *            asset name, or null for "unknown"
     */
    protected static String createMapKey(String assetType, String assetName)
    {
        StringBuilder sb = new StringBuilder();
        // Example: type "jar" with a null name gives "jar|unknown".
        if (assetType == null)
        {
            sb.append("unknown");
        }
        else
        {
            sb.append(assetType);
        }
        sb.append('|');
        if (assetName == null)
        {
            sb.append("unknown");
        }
        else
        {
            sb.append(assetName);
        }
        return sb.toString();
    }

    public static class ImportMessage
    {
        private int msgType;
        /**
         * Created lazily by getMessages, so a message built with the no-argument constructor has
         * no text list until one is asked for.
         */
        private List<String> textMsgs = null;

        /**
         * Set at construction to the current time in the default time zone and locale.
         */
        private Calendar timestamp = Calendar.getInstance();

        private String assetName;
        private String assetType;

        public ImportMessage()
        {
        }

        public ImportMessage(int msgType, String text, String assetName, String assetType)
        {
            this();
            this.msgType = msgType;
            this.assetName = assetName;
            this.assetType = assetType;
            // The given text becomes the first line, even when it is null.
            getMessages().add(text);
        }

        public int getMessageType()
        {
            return this.msgType;
        }

        public void setMessageType(int type)
        {
            this.msgType = type;
        }

        public List<String> getMessages()
        {
            if (textMsgs == null)
            {
                textMsgs = new ArrayList<String>();
            }
            return textMsgs;
        }

        public void addText(String text)
        {
            getMessages().add(text);
        }

        public void addText(List<String> textList)
        {
            // A null list adds nothing, while null entries inside a list are added as they are.
            if (textList != null)
            {
                for (String text : textList)
                {
                    addText(text);
                }
            }
        }

        public Calendar getTimestamp()
        {
            return timestamp;
        }

        public void setTimestamp(Calendar timestamp)
        {
            this.timestamp = timestamp;
        }

        public String getAssetName()
        {
            return this.assetName;
        }

        public void setAssetName(String assetName)
        {
            this.assetName = assetName;
        }

        public String getAssetType()
        {
            return this.assetType;
        }

        public void setAssetType(String assetType)
        {
            this.assetType = assetType;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            // A null name or type prints as "null"; for example, name "app" with type "war" gives
            // "app (war) " followed by the joined text lines.
            sb.append(assetName);
            sb.append(" (").append(assetType).append(") ");
            sb.append(ListTools.listToString(getMessages()));
            return sb.toString();
        }

    }
}
