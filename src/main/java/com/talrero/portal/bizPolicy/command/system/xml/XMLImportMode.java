package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingTools;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Scoping element. It changes the context's mode, locale, recording mode and recording folder for
 * its child elements only, then restores them.
 */
@Component(
        service = ICommand.class,
        property = {
                "name:String=xmlImport",
                "type:String=mode",
                "category:String=system",
                "securityRealm:String=securityrealm.command.restricted",
                "axsrft:Boolean=true"
        },
        immediate = true
)
public class XMLImportMode extends XMLImport {
	private Logger logger;

	public XMLImportMode() {
	  logger = LoggerFactory.getLogger(getClass());
	}

    protected static final String TYPE = "type";
    protected static final String LOCALE = "locale";
    protected static final String RECORD_MODE_ATTRIB = "recordmode";
    protected static final String RECORD_MODE_FOLDER = "recordfolder";
    
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    
    protected IURI importNode
    (
        IContext          context,        
        Element           configElem, 
        IURI              parent,
        List<IURI>        uriList
    ) throws BizException, PortalException, PortalAccessException
	{
        // All four values are captured before anything changes, so the finally block can put back
        // exactly what was there.
        String oldMode = getMode(context);
        Locale oldLocale = context.getLocale();
        String oldRecordingMode = getRecordingMode(context);
        String oldRecordingFolder = getRecordingFolder(context);

        try {
           String modeType = configElem.getAttribute(TYPE);
           if (StringTools.notEmpty(modeType)) {
              setMode(context, modeType);
           }
           String localeName = configElem.getAttribute(LOCALE);
           if (StringTools.notEmpty(localeName)) {
              // The attribute is converted to a Locale, and the context locale is set only if it
              // differs.
              Locale locale = ObjectUtil.convertToType(configElem.getAttribute(LOCALE), Locale.class);
              if (!oldLocale.equals(locale)) {
                 context.setLocale(locale);
              }
           }
           String recordingMode = configElem.getAttribute(RECORD_MODE_ATTRIB);
           if (StringTools.notEmpty(recordingMode)) {
               setRecordingMode(context, recordingMode);
           }
           String recordingFolder = configElem.getAttribute(RECORD_MODE_FOLDER);
           if (StringTools.notEmpty(recordingFolder)) {
        	   setRecordingFolder(context, recordingFolder);
           }
           
           // Children are imported under the same parent and URI list, with the changed context in
           // effect.
           NodeIterator nodeIterator = new XMLUtil.NodeListIterator(configElem.getChildNodes());
           xmlImportList(context, nodeIterator, parent, uriList);
        }
        catch (CommonException e) {
           throw new PortalException(e);
        }
        finally {
           // All four settings are restored unconditionally, even those the element did not set,
           // so nothing leaks to sibling or enclosing elements.
           setMode(context, oldMode);
           context.setLocale(oldLocale);
           setRecordingMode(context, oldRecordingMode);
           setRecordingFolder(context, oldRecordingFolder);
        }		
		return parent;
    }

    // During recording, this turns sync mode on for the children when the type attribute equals
    // "sync". Any other type turns it off, and both flags are restored afterwards.
    public void acceptRecord(IXMLImportElementVisitor visitor)
		throws BizException, PortalException, PortalAccessException
    {
        logger.debug("recordState called for: " + getClass().getSimpleName());
        
		RecordingContext recordingContext = visitor.getContext();
		Element modeElement = recordingContext.getCurrentElement();
		IURI itemID = recordingContext.getContextURI();

		boolean currentSyncMode = recordingContext.isSyncMode();
		// The imported-child list is saved because visiting the children may replace it, and the
		// enclosing element still needs its own list.
		List<Element> currentImportedChildList = recordingContext.getImportedChildList();

        try
        {
           String modeType = modeElement.getAttribute(TYPE);

           boolean syncMode = StringTools.equals("sync", modeType, true);
           recordingContext.setSyncMode(syncMode);

           // Children are recorded against the same context URI and output parent as this element.
           RecordingTools.visitChildren(visitor, itemID, recordingContext.getOutputParent(), false);
        }
        finally {
           recordingContext.setSyncMode(currentSyncMode);
           recordingContext.setImportedChildList(currentImportedChildList);
        }
   }
}
