package com.talrero.caf.faces.context;

import com.talrero.caf.faces.util.LogUtils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.servlet.ServletContext;

/**
 * Static helpers around the FacesContext bound to the current thread.
 */
public class ContextUtils
{
    /**
     * The FacesContext a thread had before it was cleared, so that it can be put back.
     */
    public static class FacesContextDetails
    {
        protected final FacesContext m_facesContext;

        protected FacesContextDetails(FacesContext facesContext)
        {
            m_facesContext = facesContext;
        }

        public FacesContext getFacesContext()
        {
            return m_facesContext;
        }
    }

    /**
     * Gives access to the protected FacesContext.setCurrentInstance; never instantiated.
     */
    private abstract static class CurrentInstanceAccess extends FacesContextWrapper
    {
        /**
         * FacesContext.setCurrentInstance is protected static, so only a subclass can call it;
         * this nested abstract subclass exists just to reach it.
         */
        static void set(FacesContext facesContext)
        {
            setCurrentInstance(facesContext);
        }
    }

    public static FacesContext getFacesContext()
    {
        return FacesContext.getCurrentInstance();
    }

    public static void setCurrentFacesContext(FacesContext facesContext)
    {
        CurrentInstanceAccess.set(facesContext);
    }

    /**
     * Detaches the thread's FacesContext and returns it for {@link #restoreFacesContextDetails}.
     */
    public static FacesContextDetails clearFacesContextDetails()
    {
        // The current context must be captured before the thread is cleared; reversing these two
        // lines would always return null details.
        FacesContextDetails details = new FacesContextDetails(FacesContext.getCurrentInstance());
        CurrentInstanceAccess.set(null);
        return details;
    }

    public static void restoreFacesContextDetails(FacesContextDetails details)
    {
        // Null details clear the thread's context instead of failing, so a restore without a
        // matching clear leaves no context behind.
        CurrentInstanceAccess.set(details != null ? details.getFacesContext() : null);
    }

    /**
     * The class loader of the web application of the given servlet context; the thread's
     * context class loader when the container does not tell.
     */
    public static ClassLoader getWebAppClassLoader(ServletContext context)
    {
        ClassLoader cl = null;
        if (context != null)
        {
            try
            {
                cl = context.getClassLoader();
            }
            catch (UnsupportedOperationException | SecurityException e)
            {
                cl = null;
            }
        }
        // Also used when the container returns null; the thread's context class loader may itself
        // be null.
        return cl != null ? cl : Thread.currentThread().getContextClassLoader();
    }

    /**
     * Formats the message stored under messageKey in the named bundle. Without a locale the
     * locale of the current view (or the default locale) is used; a missing bundle or key gives
     * the key itself. With includeMessageKeyPrefix the text is prefixed with "key: ".
     */
    public static String localizeMessage(Locale locale, String bundleName, String messageKey, Object[] args,
        boolean includeMessageKeyPrefix)
    {
        Locale loc = locale;
        if (loc == null)
        {
            FacesContext fc = FacesContext.getCurrentInstance();
            if (fc != null && fc.getViewRoot() != null)
                loc = fc.getViewRoot().getLocale();
        }
        if (loc == null)
            loc = Locale.getDefault();
        String pattern;
        try
        {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // The thread's context class loader is tried first so bundles of the calling
            // application are found; without one, the caller's own loader is used.
            ResourceBundle bundle = cl != null ? ResourceBundle.getBundle(bundleName, loc, cl)
                : ResourceBundle.getBundle(bundleName, loc);
            pattern = bundle.getString(messageKey);
        }
        catch (MissingResourceException e)
        {
            pattern = messageKey;
        }
        // MessageFormat runs only when there are arguments, so a pattern such as "it's {0}" stays
        // literal when args is null or empty; formatted, the quote would be consumed.
        String message = args == null || args.length == 0 ? pattern : new MessageFormat(pattern, loc).format(args);
        // Key "err.save" with message "Failed" gives "err.save: Failed"; a missing key gives
        // "err.save: err.save".
        return includeMessageKeyPrefix ? messageKey + ": " + message : message;
    }

    /**
     * Logs the error and shows its message as an error message of the current faces request.
     */
    public static void error(Throwable t)
    {
        LogUtils.log(t);
        FacesContext fc = FacesContext.getCurrentInstance();
        if (fc != null)
        {
            // Some exceptions carry no message, so the class name keeps the faces message from
            // being empty.
            String message = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getClass().getName();
            fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message));
        }
    }
}
