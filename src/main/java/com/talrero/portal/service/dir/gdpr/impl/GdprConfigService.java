package com.talrero.portal.service.dir.gdpr.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.system.IDistributedConfigChangedEvent;
import com.talrero.portal.service.dir.gdpr.IGdprConfig;
import com.talrero.portal.service.dir.gdpr.IGdprConfigService;
import com.talrero.portal.service.dir.gdpr.IGdprReconfigure;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IGdprConfigService.class,
            property = {
            "name:String=GdprConfigService",
            "configFile:String=" + GdprConfigService.CONFIG_FILE
            }
)
public class GdprConfigService extends BaseProvider implements IGdprConfigService, IDistributedConfigChangedEvent.IListener
{
    // Used by the static load and save helpers as well, so it has to be static.
    private static Logger LOGGER = LoggerFactory.getLogger(GdprConfigService.class);

    public static final String CONFIG_FILE = "config:/gdpr.json";

    private String configFileLocation;

    private IGdprReconfigure observer;

    private GdprConfig config;

    @Activate
    protected void activate(Map<String, Object> svcConfig) throws InitializationException
    {
        // The two flags are passed to BaseProvider, which presumably ends up calling
        // initComponents, where the config is loaded.
        super.activate(svcConfig, true, false);
    }

    protected void initComponents(String phase) throws InitializationException
    {
        try {
            // The configFile component property takes precedence over the default
            // config:/gdpr.json.
            configFileLocation = m_componentData.getProperties().getOrDefault("configFile", CONFIG_FILE).toString();

            // loadConfig does not throw for a missing or malformed file; it falls back to the
            // defaults.
            config = loadConfig(configFileLocation);
        }
        catch (PortalException e) {
            throw new InitializationException(e);
        }
    }

    /** {@inheritDoc} */
    @Deactivate
    @Override
    protected void deactivate()    {
        super.deactivate();
    }

    @Override
    public void shutdown()
    {
        super.shutdown();

        // After shutdown, isPrivacyEnabled and getConfig throw NullPointerException until the
        // component is initialized again.
        config = null;
        observer = null;
    }

    /** {@inheritDoc} */
    @Override
    public void setObserver(IGdprReconfigure observer)
    {
        LOGGER.debug("Set GDPR config observer to " + observer);
        this.observer = observer;
    }

    /** {@inheritDoc} */
    @Override
    public void activateListener()
    {
        IDistributedConfigChangedEvent.Listeners.add(this);
        LOGGER.info("Added GDPR IDistributedConfigChangedEvent listener");
    }

    /** {@inheritDoc} */
    @Override
    public void deactivateListener()    {
        IDistributedConfigChangedEvent.Listeners.remove(this);
        LOGGER.info("Removed GDPR IDistributedConfigChangedEvent listener");
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPrivacyEnabled()
    {
        // Fails with NullPointerException if called before initComponents or after shutdown.
        return config.isPrivacyEnabled();
    }

    /** {@inheritDoc} */
    @Override
    public IGdprConfig getConfig()
    {
        try {
            // Callers get a copy of the config, so replacing its fields does not touch the live
            // config. Notification objects are still shared, because the clone is shallow.
            return (IGdprConfig) config.clone();
        }
        catch (CloneNotSupportedException cnse) {
            LOGGER.error("Could not clone GdprConfig object", cnse);
            return null;
        }

    }

    /* Direct reference to the GDPR config bean that should be used to save config */
    public GdprConfig getConfigReference()
    {
        // Changes made through this reference apply at once, but nothing persists them or notifies
        // the observer.
        return config;
    }

    /** {@inheritDoc} */
    @Override
    public void updateConfig(IGdprConfig newConfig) throws Exception
    {
        validateConfig(newConfig);

        // The clone is stored, not the caller's object, so later reassignments by the caller do
        // not reach the service. A non-GdprConfig implementation causes a ClassCastException here.
        config = (GdprConfig) newConfig.clone();

        // Persist the updated GDPR config
        saveConfig(config, configFileLocation);
        // The observer is notified even if saveConfig failed, because saveConfig logs its errors
        // instead of throwing them.
        gdprServiceConfigChanged();
    }

    public void onEvent(IDistributedConfigChangedEvent ev)
    {
        // Local events are skipped because updateConfig has already refreshed the config and
        // notified the observer. Only changes from other nodes are reloaded.
        if(!ev.isLocalEvent()) {
            // The gdpr.json config file has changed, so we need to reload config and make observers happy
            if( CONFIG_FILE.equals( ev.getConfigFileName() ) ) {
                LOGGER.info("Refreshing GDPR configuration");
                config = loadConfig(configFileLocation);
                gdprServiceConfigChanged();
            }
        }
    }

    protected void validateConfig(IGdprConfig config)
    {
    }

    /**
     * Saves the given GDPR configuration to a JSON-encoded file at the given location.
     *
     * @param cfg
     * @param location
     */
    public static void saveConfig(GdprConfig cfg, String location)
    {
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            // Serialization follows the field-only Jackson annotations on GdprConfig and
            // GdprNotification. Transient fields such as templateFile and templateHtml are not
            // written.
            String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(cfg);

            if (LOGGER.isDebugEnabled())
                LOGGER.debug("GDPR config being saved:\n" + json + "\n");

            // Write errors are caught and logged here, so callers never learn that the save
            // failed.
            try (OutputStream os = FileUtil.getPersistentStream(location))
            {
                os.write(json.getBytes(Charset.forName("UTF-8")));
                LOGGER.debug("GDPR config written");
            }
            catch (Exception ioe)
            {
                LOGGER.error("Error saving GDPR config", ioe);
            }
        }
        catch (Exception ex)
        {
            LOGGER.error("Error saving GDPR config", ex);
        }
    }

    /**
     * Loads the GDPR configuration from the given location,
     * where the file is expected to contain a JSON representation
     * of the GdprConfig bean.
     * <br>
     * If the location cannot be read for any reason, this method
     * will attempt to save the default GdprConfig at the given location,
     * which should help for the onboarding of new instances.
     *
     * @see #saveConfig(GdprConfig, String)
     *
     * @param location
     * @return The loaded configuration, or the default one
     */
    public static GdprConfig loadConfig(String location)
    {
        // This default is still the result if parsing fails later, so a malformed file quietly
        // falls back to default settings. The file is not overwritten in that case.
        GdprConfig result = new GdprConfig();

        try (InputStream is = FileUtil.getInputStream(location))
        {
            ObjectMapper mapper = new ObjectMapper();
            result = mapper.readValue(is, GdprConfig.class);
        }
        catch (JsonProcessingException jpe)
        {
            // Error when parsing an existing config -> return default without overwriting the file
            LOGGER.error("Error parsing stored GDPR config, reverting to default", jpe);
            return result;
        }
        catch (IOException ioe)
        {
            // Unable to read config for some reason.
            // Save a default GDPR config at the given location to help configuring the file if needed.
            LOGGER.info("No persisted GDPR config, using defaults");
            // Only a read failure, an IOException, writes the defaults back to disk. This creates
            // the file on first start.
            saveConfig(result, location);
            return result;
        }
        catch (Exception ex)
        {
            // Error when loading an existing config -> return default
            LOGGER.error("Error parsing stored GDPR config, reverting to default");
        }

        return result;
    }

    private void gdprServiceConfigChanged()
    {
        if(observer != null) {
            LOGGER.debug("GDPR configuration changed -> notifying GDPR observer");
            observer.reconfigure();
        }
    }


}
