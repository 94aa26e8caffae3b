/*
 * Represents one recipient of a notification, addressed by an explicit email address, a principal,
 * or both, plus an optional delivery folder and a delivery type. Values that can be derived are
 * resolved lazily and cached: emails and locale come from the principal model, and the principal
 * model is loaded from principalID when it is not set. The subscription bean is transient, so only
 * its serialization info travels with the object and the bean is looked up again on first access.
 * Setting the email or principal model clears the email cache.
 */
package com.talrero.event.beans;

import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.event.ICAFSubscriptionBean;
import com.talrero.event.INotificationRecipient;
import com.talrero.event.impl.helpers.CAFSubscriptionHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.util.Locale;

public class NotificationRecipient implements Serializable,
        INotificationRecipient
{

    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances and filled once by getSystemLocale; used only when a recipient has
     * no resolvable principal.
     */
    private static Locale systemLocale;

    private com.talrero.event.DeliveryType deliveryType;

    /**
     * Not serialized; getSubscriptionBean rebuilds it from serializationInfo, which
     * setSubscriptionBean records.
     */
    private transient ICAFSubscriptionBean subscriptionBean;
    private ICAFSubscriptionBean.SerializationInfo serializationInfo;
    private String email;
    private String principalID;
    private PrincipalModel principalModel;
    /**
     * Transient caches, so both are recomputed on first use after deserialization.
     */
    private transient String[] calculatedEmails;
    private transient Locale locale;
    private String folderID;
    private PortalItemModel portalItemModel;
    
   
    public com.talrero.event.DeliveryType getDeliveryType()
    {
        return deliveryType;
    }

    public void setDeliveryType(com.talrero.event.DeliveryType deliveryType)
    {
        this.deliveryType = deliveryType;
    }

    @Deprecated
    public void setDeliveryType(DeliveryType deliveryType)
    {
        // Maps by constant name, so valueOf throws IllegalArgumentException if the new enum has no
        // constant of that name; a null argument throws NullPointerException.
        this.setDeliveryType(com.talrero.event.DeliveryType.valueOf(deliveryType.name()));
    }

    public String[] getCalculatedEmails()
    {
        if (calculatedEmails == null)
        {
            // An explicit address takes precedence: with both email and a principal set, the
            // result is just the one email.
            if (email != null)
            {
                calculatedEmails = new String[] { email };
            } else
            {
                if (getPrincipalModel() == null)
                {
                    // This empty result is not cached, so a later call tries the principal lookup
                    // again.
                    return new String[0];
                }
                // Reads the field directly, which the getPrincipalModel call above has just
                // filled.
                calculatedEmails = EmailAddressResolver
                        .getPrincipalEmails(principalModel);
            }
        }
        return calculatedEmails;
    }

    public String getCalculatedDeliveryFolder()
    {
        String result = null;
        // The portal item's ID wins over folderID when both are set.
        if (portalItemModel != null)
        {
            result = portalItemModel.getItemID();
        } else
        {
            result = folderID;
        }
        return result;
    }

    @Override
    public Locale getLocale()
    {
        if (locale == null)
        {
            PrincipalModel _principalModel = getPrincipalModel();
            if (_principalModel != null)
            {
                locale = EmailAddressResolver.getPrincipalLocale(_principalModel);
            } else
            {
                // With no principal, every such recipient gets the same shared system locale.
                locale = getSystemLocale();
            }
        }
        return locale;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
        // Clearing the cache makes the next getCalculatedEmails use the new address.
        calculatedEmails = null;
    }

    @Override
    public String getPrincipalID()
    {
        return principalID;
    }

    public void setPrincipalID(String principalID)
    {
        this.principalID = principalID;
    }

    public PrincipalModel getPrincipalModel()
    {
        if (principalModel == null)
        {
            try
            {
                // On PortalException the error is only logged and null is returned; the field
                // stays null, so each later call retries the lookup.
                principalModel = (PrincipalModel) PrincipalModelFactory.createPrincipalModelFromID(principalID);
            } catch (PortalException e)
            {
                LogUtils.log(e);
            }
        }

        return principalModel;
    }

    public void setPrincipalModel(PrincipalModel principalModel)
    {
        this.principalModel = principalModel;
        calculatedEmails = null;
    }

    public String getFolderID()
    {
        return folderID;
    }

    public void setFolderID(String folderID)
    {
        this.folderID = folderID;
    }

    public PortalItemModel getPortalItemModel()
    {
        return portalItemModel;
    }

    public void setPortalItemModel(PortalItemModel portalItemModel)
    {
        this.portalItemModel = portalItemModel;
    }

    public ICAFSubscriptionBean getSubscriptionBean()
    {
        // Only rebuilds when a bean was set earlier; a fresh recipient with none returns null.
        if (subscriptionBean == null && serializationInfo != null)
        {
            IThingID subscriptionID;
            try
            {
                // Any failure while resolving the ID or fetching the bean is logged and null is
                // returned, with a retry on the next call.
                subscriptionID = (IThingID) PortalSystem.getPortalSystem()
                        .acquireURI(serializationInfo.getSubscriptionID());
                subscriptionBean = CAFSubscriptionHelper.getSubscriptionBean(
                        serializationInfo.getWebAppID(), subscriptionID);
            } catch (Exception e)
            {
                LogUtils.log(e);
            }
        }

        return subscriptionBean;
    }

    public void setSubscriptionBean(ICAFSubscriptionBean subscriptionBean)
    {
        this.subscriptionBean = subscriptionBean;
        // The argument must be non-null, since its serialization info is read at once.
        this.serializationInfo = subscriptionBean.getSerializationInfo();
    }

    @Override
    public int hashCode()
    {
        // Uses the same six fields that equals compares; the subscription, locale and cached
        // emails take no part in either.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deliveryType == null) ? 0 : deliveryType.hashCode());
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        result = prime * result + ((folderID == null) ? 0 : folderID.hashCode());
        result = prime * result
                + ((portalItemModel == null) ? 0 : portalItemModel.hashCode());
        result = prime * result + ((principalID == null) ? 0 : principalID.hashCode());
        result = prime * result
                + ((principalModel == null) ? 0 : principalModel.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NotificationRecipient other = (NotificationRecipient) obj;
        if (deliveryType == null)
        {
            if (other.deliveryType != null)
                return false;
        } else if (!deliveryType.equals(other.deliveryType))
            return false;
        if (email == null)
        {
            if (other.email != null)
                return false;
        } else if (!email.equals(other.email))
            return false;
        if (folderID == null)
        {
            if (other.folderID != null)
                return false;
        } else if (!folderID.equals(other.folderID))
            return false;
        // Portal item models are matched by item ID rather than by their own equals.
        if (portalItemModel == null)
        {
            if (other.portalItemModel != null)
                return false;
        } else if (other.portalItemModel == null
                || !portalItemModel.getItemID().equals(
                other.portalItemModel.getItemID()))
            return false;
        if (principalID == null)
        {
            if (other.principalID != null)
                return false;
        } else if (!principalID.equals(other.principalID))
            return false;
        if (principalModel == null)
        {
            if (other.principalModel != null)
                return false;
        } else if (!principalModel.equals(other.principalModel))
            return false;
        return true;
    }

	private static Locale getSystemLocale()
    {
        // On failure the JVM default locale is used and cached, so the provider is not asked
        // again.
        if (systemLocale == null)
        {
            try
            {
                IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
                systemLocale = gp.getDefaultLocale();
            } catch (Exception e)
            {
                LogUtils.log(e);
                systemLocale = Locale.getDefault();
            }
        }

        return systemLocale;
    }
}
