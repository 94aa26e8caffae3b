/*
 * Owns the single cached TOTP configuration. On startup it loads the JSON file named by the
 * configFile property and then hands out copies through getConfiguration. updateConfiguration
 * stores a copy and writes it back to the file. init registers the service as a listener for
 * distributed configuration changes and shutdown removes it; in between, the file is reloaded
 * whenever another node reports a change. loadConfig reports problems only through the log and
 * returns defaults instead of throwing.
 */
package com.talrero.portal.portlet.wm_totpauth.model.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.system.IDistributedConfigChangedEvent;
import com.talrero.portal.framework.auth.totp.ITOTPConfigService;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;
import com.talrero.portal.system.IComponentData;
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

/**
 * Implements the TOTP service's... TOTP Configuration Service
 *
 */
@Component(
	service = { ITOTPConfigService.class }, 
	property = { "name:String=TotpConfigService", "configFile:String=" + TotpConfigService.CONFIG_FILE },
	immediate = true)
public class TotpConfigService extends BaseProvider implements ITOTPConfigService, IDistributedConfigChangedEvent.IListener {

    // Config file name and location
    public static final String CONFIG_FILE =  "config:/totp.json";
    private String configFileLocation;
    
    // the loaded configuration
    private TotpConfig config;

    private static Logger logger = LoggerFactory.getLogger(TotpConfigService.class);

    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        super.activate(properties, true, false);
    }
    
    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);
        logger.info("Added TOTP TotpConfigService listener");
        IDistributedConfigChangedEvent.Listeners.add(this);
    }

    @Override
    public void shutdown() {
        super.shutdown();
        logger.info("Removed TOTP TotpConfigService listener");
        IDistributedConfigChangedEvent.Listeners.remove(this);
        config = null;
    }

    protected void initComponents(String string) throws InitializationException {
        try {
            // Uses the component's configFile property, falling back to CONFIG_FILE. The location
            // is kept so that saves and event-driven reloads use the same file.
            configFileLocation = m_componentData.getProperties().getOrDefault("configFile", CONFIG_FILE).toString();
            config =  loadConfig(configFileLocation);
        } catch (PortalException e) {
            throw new InitializationException(e);
        }
    }
    
    @Deactivate
    @Override
    protected void deactivate() {
    	super.deactivate();
    }
    
	@Override
	public ITOTPConfiguration getConfiguration() {
		try {
			// Returns a copy so callers cannot change the shared configuration without going
			// through updateConfiguration. Null is returned only if cloning fails.
			return (ITOTPConfiguration)config.clone();
		} catch (CloneNotSupportedException e) {
			logger.error("Could not clone TOTPConfiguration object", e);
		}
		return null;
	}

	@Override
	public void updateConfiguration(ITOTPConfiguration newConfig) {
		try {
			// newConfig must be a TotpConfig, since its clone is cast back. The copy keeps later
			// changes the caller makes to its own object out of the cached state.
			config = (TotpConfig)newConfig.clone();
			saveConfig(config, configFileLocation);
		} catch (CloneNotSupportedException e) {
			logger.error("Could not clone TOTPConfiguration object", e);
		}

	}

	public boolean isTOTPenabled() {
		try {
			return config.enabled();
		} catch (Exception e) {
			logger.error("Error when checking TOTP configuration status", e);
			return false;
		}
	}


	public static void saveConfig(TotpConfig cfg, String location) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Errors while serialising or writing are logged and swallowed, so a caller cannot
			// tell whether the file was updated.
			String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(cfg);
			if(logger.isDebugEnabled())
				logger.debug("TOTP configuration being saved:\n" + json + "\n");
			try (OutputStream os = FileUtil.getPersistentStream(location)) {
				os.write(json.getBytes(Charset.forName("UTF-8")));
				logger.debug("TOTP configuration written");
			}
		} catch (Exception ex) {
			logger.error("Error saving TOTP configuration", ex);
		}
	}


	public static TotpConfig loadConfig(String location) {
		TotpConfig result = new TotpConfig();
		// result starts as a default TotpConfig, so each failure path below returns defaults.
		try (InputStream is = FileUtil.getInputStream(location)) {
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.readValue(is, TotpConfig.class);

        } catch(JsonProcessingException jpe) {
			logger.error("Error parsing stored TOTP configuration, reverting to default", jpe);
        } catch(IOException ioe) {
			// Defaults are written back only when the file cannot be read, so the next load finds
			// a file.
			logger.info("No persisted TOTP configuration, using defaults");
			saveConfig(result, location);
		} catch (Exception ex) {
			logger.error("Error parsing stored TOTP configuration, reverting to default");
		}
		return result;
	}


	@Override
	public void onEvent(IDistributedConfigChangedEvent ev) {
		// Local events are skipped because this node already holds the configuration it saved.
		// Only changes naming the TOTP file trigger a reload.
		if (!ev.isLocalEvent()) {
			if(CONFIG_FILE.equals(ev.getConfigFileName())) {
				logger.info("Refreshing TOTP configuration");
				config = loadConfig(configFileLocation);
			}
		}
	}
}
