/*
 * Converts performance statistics to and from an XML document. The root carries machine and timing
 * attributes and holds a Categories list of name/id pairs and a Schemas list of per-action totals.
 * getInputStream builds the DOM from an IPerfData, serializes it through a Transformer and returns
 * the bytes, and save copies that stream into a persistent file stream. load parses a file back
 * into a JMXPerfData, reading categories first so each schema's category id can become the name
 * used in its map key. Writing casts to JMXPerfData and JMXPerfSchema, so any other IPerfData
 * implementation ends in an RtlException.
 */
package com.talrero.management.jmx.perf;

import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfSerializer;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLJMXPerfSerializer implements IPerfSerializer
{
    private static Logger                   logger  = LoggerFactory.getLogger (XMLJMXPerfSerializer.class); 

    /**
     * Element and attribute names are shared by the writer and the reader, so renaming one leaves
     * load unable to read files saved under the old name.
     */
    private static final String            TAG_ROOT                        = "JMXPerfStats"; 

    private static final String            TAG_CATEGORIES                  = "Categories";
    private static final String            TAG_CATEGORY                    = "Category";

    private static final String            TAG_SCHEMAS                     = "Schemas"; 
    private static final String            TAG_SCHEMA                      = "Schema"; 

    private static final String            ATTRIBUTE_ENDTIME               = "endTime";
    private static final String            ATTRIBUTE_ENTRYCOUNT            = "entryCount"; 
    private static final String            ATTRIBUTE_MACHINENAME           = "machineName";
    private static final String            ATTRIBUTE_STARTTIME             = "startTime";
    private static final String            ATTRIBUTE_TIMEFREQ              = "timeFrequency"; 

    private static final String            ATTRIBUTE_NAME                  = "name";
    private static final String            ATTRIBUTE_SCHEMAID              = "schemaID";
    /**
     * Written on both Category and Schema elements; on a Schema it holds the categoryId of one of
     * the Category entries.
     */
    private static final String            ATTRIBUTE_CATEGORYID            = "categoryId";
    private static final String            ATTRIBUTE_TOTALTIME             = "totalTime"; 
    private static final String            ATTRIBUTE_NUMACTIONS            = "numActions";
    private static final String            ATTRIBUTE_PEAKTIME              = "peakTime";
    
    /**
     * Every failure is wrapped in an RtlException, including a ClassCastException when data is not
     * a JMXPerfData. The null test uses getCategories(), but the entries written come from the
     * categoryMap field.
     */
    @Override
    public InputStream getInputStream (IPerfData data)
    throws IOException, RtlException
    {
        try
        {
            DocumentBuilder builder = 
                XMLUtil.getBuilderFactory().newDocumentBuilder();
            Document doc = builder.newDocument();
            JMXPerfData jmxPerfData = (JMXPerfData) data;

            // createRootElement also attaches the root to doc, so the Categories and Schemas
            // children end up under the single document element.
            Element rootElement = createRootElement (doc, data);

            //Add Categories
            if (data.getCategories() != null)
            {
                Element categoriesElement = doc.createElement (TAG_CATEGORIES);
                rootElement.appendChild (categoriesElement);
                appendCategories (doc, categoriesElement, jmxPerfData.categoryMap);
            }

            //Add Schemas
            if (data.getPerfSchemas() != null)
            {
                Element schemasElement = doc.createElement (TAG_SCHEMAS);
                rootElement.appendChild (schemasElement);
                appendSchemas (doc, schemasElement, data.getPerfSchemas(), data);
            }
            
            // The whole document is held in memory, first as a String and then as a byte array, so
            // memory grows with the number of categories and schemas.
            StringWriter result = new StringWriter();         
            TransformerFactory tf = TransformerFactory.newInstance();
                       
            // Avoid XXE vulnerabilities
            try {
                // Setting an attribute the processor does not recognise throws
                // IllegalArgumentException. Each setting is tried on its own, so an unsupported
                // one is only logged at debug and serialization continues.
                tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            }
            catch (Throwable t) {
                //Catch all exceptions, irrespective of type
                logger.debug("Exception was thrown. The feature '" + XMLConstants.ACCESS_EXTERNAL_DTD + 
                        "' is probably not supported by your XML processor.");
            }
            try {
                tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            }
            catch (Throwable t) {
                //Catch all exceptions, irrespective of type
                logger.debug("Exception was thrown. The feature '" + XMLConstants.ACCESS_EXTERNAL_STYLESHEET + 
                        "' is probably not supported by your XML processor.");
            }
            
            // newTransformer() with no stylesheet gives an identity transform that copies the DOM
            // as-is. With no indent output property, no whitespace is added between elements, and
            // createCategories and createPerfSchemas rely on that when they walk child nodes.
            Transformer transformer = tf.newTransformer();
            DOMSource source = new DOMSource (doc);
            StreamResult streamResult = new StreamResult (result);

            transformer.transform (source, streamResult);

            // getBytes() encodes the serialized text with the platform default charset.
            return new ByteArrayInputStream
                (result.toString().getBytes());
        }
        catch (Throwable thr)
        {
            throw new RtlException (thr);
        }
    }


    /**
     * Only machineName, startTime and endTime are read from the root; entryCount and timeFrequency
     * are written by createRootElement but not read here. Any parse or format failure, including a
     * missing Categories or Schemas element, surfaces as an RtlException.
     */
    public IPerfData load (String location)
    throws IOException, RtlException 
    {
        try
        {
            JMXPerfData perfData = new JMXPerfData ();

            File file = new File (location);

            //build the xml data structure
            DocumentBuilderFactory dbf = XMLUtil.getBuilderFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            Element rootElement = doc.getDocumentElement(); 
            perfData.machineName = rootElement.getAttribute (ATTRIBUTE_MACHINENAME); 

            // getAttribute returns an empty string for a missing attribute, so an absent startTime
            // or endTime makes Long.valueOf throw NumberFormatException.
            perfData.startTime = Long.valueOf (rootElement.getAttribute (ATTRIBUTE_STARTTIME)); 
            perfData.endTime   = Long.valueOf (rootElement.getAttribute (ATTRIBUTE_ENDTIME)); 

            // Categories must be read before schemas because loadPerfSchemasToHash needs the
            // name-to-id map to build each schema's key.
            Map<String, Integer> categories = createCategories (rootElement);
            perfData.categoryMap = categories;
            
            Set<String> categoriesSet = categories.keySet();
            // HashMap key order is unspecified, so this array's order need not match the order of
            // the Category elements in the file.
            perfData.categoryArray = 
                categoriesSet.toArray (new String[(categoriesSet.size())]);

            Map<String, JMXPerfSchema> perfSchemas = createPerfSchemas (rootElement, categories);
            perfData.schemaMap = perfSchemas; 
            
            return perfData;

        }
        catch (Exception ex)
        {
            throw new RtlException (ex);
        }
    }


    public void save (IPerfData data, String location)
    throws IOException, RtlException 
    {
        InputStream is = getInputStream (data);
        OutputStream os = FileUtil.getPersistentStream (location);
        FileUtil.copyStream (is, os);
        os.close();
        is.close();
    }




    //////////////////////////// Out utility methods... /////////////////////

    private Element createRootElement (Document doc, IPerfData perfData)
    {
        Element rootElement = doc.createElement (TAG_ROOT);
        doc.appendChild (rootElement); 
        // String.valueOf turns a null machine name into the text "null", which load then reads
        // back as that four-letter string.
        rootElement.setAttribute (ATTRIBUTE_ENDTIME, String.valueOf (perfData.getEndTime()));
        rootElement.setAttribute (ATTRIBUTE_ENTRYCOUNT, String.valueOf (perfData.getEntryCount()));
        rootElement.setAttribute (ATTRIBUTE_MACHINENAME, String.valueOf (perfData.getMachineName())); 
        rootElement.setAttribute (ATTRIBUTE_STARTTIME, String.valueOf (perfData.getStartTime())); 
        rootElement.setAttribute (ATTRIBUTE_TIMEFREQ, String.valueOf (perfData.getTimeFrequency())); 
        
        return rootElement;
    }

    /**
     * Writes one Category element per map entry, in the map's iteration order, with the id stored
     * as decimal text.
     */
    private void appendCategories (Document doc, Element categoriesElement,
        Map<String, Integer> categories)
    {
        Iterator<Entry<String, Integer>> iterator   = categories.entrySet().iterator();

         while (iterator.hasNext())
         {
             Entry<String, Integer> entry = iterator.next();
             String  catName = entry.getKey();
             Integer catID   = entry.getValue();

             Element categoryElement = doc.createElement (TAG_CATEGORY);
             categoryElement.setAttribute (ATTRIBUTE_NAME, catName); 
             categoryElement.setAttribute (ATTRIBUTE_CATEGORYID, String.valueOf (catID));
             categoriesElement.appendChild (categoryElement);
         }

    }

    /**
     * A null element, or one that is not a JMXPerfSchema, throws here, and getInputStream turns
     * that into an RtlException.
     */
    private void appendSchemas (Document doc, Element schemasElement, 
        IPerfSchema[] perfSchemas, IPerfData perfData)
    {
        for (int i = 0; i < perfSchemas.length; i++)
        {
            JMXPerfSchema perfSchema = (JMXPerfSchema) perfSchemas [i];
            appendPerfSchemaToElement (doc, schemasElement, perfData, perfSchema);
        }
    }

    /**
     * Each schema becomes an empty Schema element whose six attributes carry its totals and ids;
     * loadPerfSchemasToHash reads the same six attributes back.
     */
    private void appendPerfSchemaToElement (Document doc, Element appendToElement,
        IPerfData perfData, JMXPerfSchema perfSchema)
    {
        Element schemaElement = doc.createElement (TAG_SCHEMA);
        appendToElement.appendChild (schemaElement);
        schemaElement.setAttribute (ATTRIBUTE_NAME, perfSchema.getName());
        schemaElement.setAttribute (ATTRIBUTE_TOTALTIME, String.valueOf (perfSchema.getTotalTime())); 
        schemaElement.setAttribute (ATTRIBUTE_NUMACTIONS, String.valueOf (perfSchema.getNumActions())); 
        schemaElement.setAttribute (ATTRIBUTE_PEAKTIME, String.valueOf (perfSchema.getPeakTime()));
        schemaElement.setAttribute (ATTRIBUTE_SCHEMAID, String.valueOf (perfSchema.getID()));
        schemaElement.setAttribute (ATTRIBUTE_CATEGORYID, String.valueOf (perfSchema.getCategoryID()));
    }



    //////////////////////////// In utility methods... /////////////////////

    private Map<String, Integer> createCategories (Element rootElement)
    {
        HashMap<String, Integer> categoriesMap = new HashMap<String, Integer>();

        // getElementsByTagName searches all descendants and only the first Categories element is
        // used. If there is none, item(0) is null and the next line throws, which load wraps.
        NodeList nodeList = rootElement.getElementsByTagName (TAG_CATEGORIES);
        Node categoriesNode = nodeList.item(0);
        NodeList childList = categoriesNode.getChildNodes();
        // Every child node is treated as a Category element. A text node such as indentation
        // whitespace has null attributes and would throw, so the file must keep the compact layout
        // that getInputStream writes.
        for (int i = 0; i < childList.getLength(); i++)
        {
            Node categoryNode = childList.item (i);
            NamedNodeMap attributes = categoryNode.getAttributes();
            Node nameNode = attributes.getNamedItem (ATTRIBUTE_NAME);
            Node catIdNode = attributes.getNamedItem (ATTRIBUTE_CATEGORYID);

            String name = nameNode.getTextContent();
            // A category name that appears twice keeps the id from the later element, since put
            // replaces the earlier value.
            Integer id = new Integer (catIdNode.getTextContent());
            categoriesMap.put (name, id);
        }
        return categoriesMap;
    }

    private Map<String, JMXPerfSchema> createPerfSchemas (Element rootElement, Map<String, Integer> categories)
    {
        HashMap<String, JMXPerfSchema> schemasMap = new HashMap<String, JMXPerfSchema>();

        //<Schemas> -- All the schemas. 
        NodeList   nodeList    = rootElement.getElementsByTagName (TAG_SCHEMAS);
        // Like createCategories, uses only the first Schemas element and expects every child to be
        // a Schema element.
        Node       schemasNode = nodeList.item(0);
        NodeList   childList   = schemasNode.getChildNodes();

        for (int i = 0; i < childList.getLength(); i++)
        {
            Node schemaNode = childList.item (i);
            loadPerfSchemasToHash (schemasMap, schemaNode, categories);
        }

        return schemasMap;
    }

    private void loadPerfSchemasToHash (HashMap<String, JMXPerfSchema> allSchemas, 
        Node schemaNode, Map<String, Integer> categories)
    {
        NamedNodeMap attributes = schemaNode.getAttributes();
        String idStr   = attributes.getNamedItem (ATTRIBUTE_SCHEMAID).getTextContent();
        String cidStr  = attributes.getNamedItem (ATTRIBUTE_CATEGORYID).getTextContent();
        String actionName = attributes.getNamedItem (ATTRIBUTE_NAME).getTextContent();

        JMXPerfSchema pSchema = new JMXPerfSchema 
            (Integer.valueOf (idStr), Integer.valueOf (cidStr), actionName);

        // The stored category id is mapped back to its name through the categories map. The key is
        // then built from that name and the action name, so two schemas with the same category and
        // name leave only the last one in the map.
        String category = JMXPerfData.getCategoryName (Integer.valueOf (cidStr).intValue(), categories);

        String key = JMXPerfService.generateKey (category, actionName);
        // Putting the schema into the map before its counters are set is fine, because the map
        // holds the same object that the next lines fill in.
        allSchemas.put (key, pSchema);

        pSchema.numActions = Integer.valueOf (attributes.getNamedItem 
            (ATTRIBUTE_NUMACTIONS).getTextContent());
        // totalTime and peakTime are parsed as int, so a written value outside int range makes
        // load fail.
        pSchema.totalTime = Integer.valueOf (attributes.getNamedItem 
            (ATTRIBUTE_TOTALTIME).getTextContent()).intValue();
        pSchema.peakTime = Integer.valueOf (attributes.getNamedItem 
            (ATTRIBUTE_PEAKTIME).getTextContent()).intValue();
    }

}
