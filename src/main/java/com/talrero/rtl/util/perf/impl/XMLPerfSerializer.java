package com.talrero.rtl.util.perf.impl;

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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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

/**
 * XMLPerfSerializer can interpret a PerfData and write it out as XML. It can be
 * used to get an input stream from an IPerfData object, and to save an IPerfData object as XML. It can also
 * read an XML file and convert it into an IPerfData object. 
 */
public class XMLPerfSerializer implements IPerfSerializer {	
	
	//holds a logger
	private static Logger logger = LoggerFactory.getLogger(XMLPerfSerializer.class);

	//Holds tag names.
	private static final String TAG_ROOT =            "OOBPerfStats";               //root element level
	private static final String TAG_CATEGORIES =      "Categories";                 //holds a list of categories
	private static final String TAG_CATEGORY =        "Category";                   //holds the category info
	private static final String TAG_SCHEMAS =         "Schemas";                    //holds a list of PerfSchemas
	private static final String TAG_SCHEMA =          "Schema";                     //holds the PerfSchema info
	private static final String TAG_PERFSTATS =       "PerfStats";                  //holds the PerfStats info
	private static final String TAG_CUSTOMDATALAYOUT ="CustomDataLayout";           //holds the customDataLayout string
	private static final String TAG_CHILDRENSTATS =   "ChildrenStats";              //holds the children stats
	private static final String TAG_PARENTSTATS =     "ParentStats";                //holds the parent stats
	private static final String TAG_CHILD =           "Child";                      //holds children info
	private static final String TAG_PARENT =          "Parent";                     //holds parent info
	
	//holds attribute names
	private static final String ATTRIBUTE_ID =            "id";                         //the id attribute
	private static final String ATTRIBUTE_ENDTIME =       "endTime";                    //end time attribute
	private static final String ATTRIBUTE_ENTRYCOUNT =    "entryCount";                 //entry count attribute
	private static final String ATTRIBUTE_MACHINENAME =   "machineName";                //machine name attribute
	private static final String ATTRIBUTE_STARTTIME =	  "startTime";                  //start time attribute
	private static final String ATTRIBUTE_TIMEFREQ =	  "timeFrequency";              //time frequency attribute
	private static final String ATTRIBUTE_NAME =          "name";                       //name attribute
	private static final String ATTRIBUTE_CLASSNAME =	  "className";                  //class name attribute
	private static final String ATTRIBUTE_SCHEMAID =	  "schemaID";                   //schema id attribute
	private static final String ATTRIBUTE_CATEGORYID =	  "categoryId";                 //category id attribute
	private static final String ATTRIBUTE_FILENAME =      "fileName";                   //filename attribute
	private static final String ATTRIBUTE_TOTALACTIONS =  "totalActions";               //total actions
	private static final String ATTRIBUTE_TOTALTIME =     "totalTime";                  //total time
	private static final String ATTRIBUTE_AVGTIME =	  "averageTime";                //avg time
	private static final String ATTRIBUTE_MINACTIONTIME = "minActionTime";              //min action time
	private static final String ATTRIBUTE_MAXACTIONTIME = "maxActionTime";              //max action time
	private static final String ATTRIBUTE_LINENUMBER =    "lineNumber";                 //line number	
	
	/**
	 * Serializes the data into an input stream. Implementers of this function should throw an exception
	 * if the processing isn't supported.
	 * 
	 * @param data IPerfData object
	 * @return InputStream of the data
	 */
	public InputStream getInputStream(IPerfData data) throws IOException, RtlException {
		try {
			DocumentBuilder builder = XMLUtil.getBuilderFactory().newDocumentBuilder();
			Document doc = builder.newDocument();

			Element rootElement = createRootElement(doc, data);
			
			//add categories if they exist
			if(data.getCategories() != null) {
				Element categoriesElement = doc.createElement(TAG_CATEGORIES);
				rootElement.appendChild(categoriesElement);
				appendCategories(doc,categoriesElement,data.getCategories());
			}

			//add schemas if they exist
			if(data.getPerfSchemas() != null) {
				Element schemasElement = doc.createElement(TAG_SCHEMAS);
				rootElement.appendChild(schemasElement);
				appendSchemas(doc,schemasElement,data.getPerfSchemas(),data);
			}
			
			//create the transformer and write to the stream
			StringWriter result = new StringWriter();
			TransformerFactory tf = TransformerFactory.newInstance();
			try {
				// Clearing external DTD and stylesheet access stops the transformer from fetching
				// outside resources; processors that reject the property are tolerated and only
				// logged.
				tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD,""); 
			} catch (java.lang.Throwable t) {
				logger.debug("Exception was thrown. The feature 'http://javax.xml.XMLConstants/property/accessExternalDTD' is probably not supported by your XML processor.");
			}
			try {
				tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET,""); 
			} catch (java.lang.Throwable t) {
				logger.debug("Exception was thrown. The feature 'http://javax.xml.XMLConstants/property/accessExternalStylesheet' is probably not supported by your XML processor.");
			}
			tf.newTransformer().transform(new DOMSource(doc), new StreamResult(result));
			// The bytes are encoded as UTF-8, the transformer's default declared output encoding.
			return new ByteArrayInputStream(result.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Throwable thr) {
			throw new RtlException(thr);
		}
	}

	/**
	 * Loads the data from the file on disk
	 * 
	 * @param location path to the file
	 * @return the IPerfData based on the xml file
	 */
	public IPerfData load(String location) throws IOException, RtlException {
		try {
			//init our perf data
			OOBPerfData perfData = new OOBPerfData();

			File file = new File(location);
			
			//prepare the processor
		    DocumentBuilderFactory dbf = XMLUtil.getBuilderFactory();
		    DocumentBuilder db = dbf.newDocumentBuilder();

		    //parse the document
			Document doc = db.parse(file);
			Element rootElement = doc.getDocumentElement();
			
			//set the base info in the perfData object
			perfData.setMachineName(rootElement.getAttribute(ATTRIBUTE_MACHINENAME));
			// Missing attributes come back as empty strings from getAttribute, so Long.valueOf
			// throws and load reports it as an RtlException.
			perfData.setStartTime(Long.valueOf(rootElement.getAttribute(ATTRIBUTE_STARTTIME)));
			perfData.setEndTime(Long.valueOf(rootElement.getAttribute(ATTRIBUTE_ENDTIME)));
			perfData.setFrequency(Long.valueOf(rootElement.getAttribute(ATTRIBUTE_TIMEFREQ)));
			perfData.entryCount = Integer.valueOf(rootElement.getAttribute(ATTRIBUTE_ENTRYCOUNT));
			
			//grab the categories
			String categories[] = createCategories(rootElement);
			perfData.setCategories(categories);
			
			//handle perf schemas
			IPerfSchema[] perfSchemas = createPerfSchemas(rootElement);
			perfData.setSchemas(perfSchemas);
			
			return perfData;
		} catch (Throwable thr) {
			throw new RtlException(thr);
		}
	}

	/**
	 * Saves the data into a specified file path
	 * 
	 * @param data IPerfData 
	 * @param location path to location to save data
	 */
	public void save(IPerfData data, String location) throws IOException, RtlException {
		// The whole document is serialized into memory before any bytes are written to the file.
		InputStream is = getInputStream(data);

		OutputStream os = FileUtil.getPersistentStream(location);

		FileUtil.copyStream(is,os);
		// Streams are closed only on success; an exception from copyStream leaves both open.
		os.close();
		is.close();
	}

	//creates the root element
	private Element createRootElement(Document doc, IPerfData perfData) {
		//create the root element
		Element rootElement = doc.createElement(TAG_ROOT);
		doc.appendChild(rootElement);

		//set its attributes
		rootElement.setAttribute(ATTRIBUTE_ENDTIME,String.valueOf(perfData.getEndTime()));
		rootElement.setAttribute(ATTRIBUTE_ENTRYCOUNT,String.valueOf(perfData.getEntryCount()));
		rootElement.setAttribute(ATTRIBUTE_MACHINENAME,String.valueOf(perfData.getMachineName()));
		rootElement.setAttribute(ATTRIBUTE_STARTTIME,String.valueOf(perfData.getStartTime()));
		rootElement.setAttribute(ATTRIBUTE_TIMEFREQ,String.valueOf(perfData.getTimeFrequency()));
		
		return rootElement;
	}

	//appends the categories to a specified element
	private void appendCategories(Document doc, Element categoriesElement, String[] categories) {
		for(int i=0;i<categories.length;i++) {
			
			//create the category element
			Element categoryElement = doc.createElement(TAG_CATEGORY);
			categoryElement.setAttribute(ATTRIBUTE_NAME,categories[i]);
			// The category ID written is the array index, which createCategories relies on to put
			// each name back in the same slot.
			categoryElement.setAttribute(ATTRIBUTE_CATEGORYID,String.valueOf(i));
			categoriesElement.appendChild(categoryElement);
		}
	}

	//appends the perf schemas to a specific element
	private void appendSchemas(Document doc, Element schemasElement, IPerfSchema[] perfSchemas, IPerfData perfData) {
		
		//with each perf Schema
		for(int i=0;i<perfSchemas.length;i++) {
			PerfSchema perfSchema = (PerfSchema) perfSchemas[i];
			// Top-level schemas are always written with their children and parents; each child is
			// written only as its ID and stats, not as a nested schema.
			appendPerfSchemaToElement(doc, schemasElement, perfData, perfSchema, true);
		}
	}
	
	private void appendPerfSchemaToElement(Document doc, Element appendToElement, IPerfData perfData, PerfSchema perfSchema, boolean digIntoChildren) {

			//Schema
			Element schemaElement = doc.createElement(TAG_SCHEMA);
			appendToElement.appendChild(schemaElement);
			schemaElement.setAttribute(ATTRIBUTE_SCHEMAID,String.valueOf(perfSchema.getID()));
			schemaElement.setAttribute(ATTRIBUTE_CATEGORYID,String.valueOf(perfSchema.getCategoryID()));
			schemaElement.setAttribute(ATTRIBUTE_NAME,perfSchema.getName());
			schemaElement.setAttribute(ATTRIBUTE_CLASSNAME,perfSchema.getClassName());
			// Element.setAttribute rejects null values in many DOM implementations, so schemas are
			// expected to carry non-null names, class names and file names.
			schemaElement.setAttribute(ATTRIBUTE_FILENAME,perfSchema.getFileName());
			schemaElement.setAttribute(ATTRIBUTE_LINENUMBER,String.valueOf(perfSchema.getLineNumber()));			
			
			//add custom layout string
			Element customDataLayoutElement = doc.createElement(TAG_CUSTOMDATALAYOUT);
			customDataLayoutElement.setTextContent(perfSchema.getCustomDataLayout());
			schemaElement.appendChild(customDataLayoutElement);
			
			//add a perf stats element here
			PerfStats oobPS = (PerfStats) perfSchema.getPerfStats();
			if(oobPS != null) {
				Element perfStatsElement = doc.createElement(TAG_PERFSTATS);
				schemaElement.appendChild(perfStatsElement);
				perfStatsElement.setAttribute(ATTRIBUTE_TOTALACTIONS, String.valueOf(oobPS.m_totalActions));
				perfStatsElement.setAttribute(ATTRIBUTE_TOTALTIME, String.valueOf(oobPS.m_totalTime));
				perfStatsElement.setAttribute(ATTRIBUTE_AVGTIME, String.valueOf(oobPS.m_avgTime));
				perfStatsElement.setAttribute(ATTRIBUTE_MINACTIONTIME, String.valueOf(oobPS.m_minActionTime));
				perfStatsElement.setAttribute(ATTRIBUTE_MAXACTIONTIME, String.valueOf(oobPS.m_maxActionTime));
				
				
				if(digIntoChildren) {
					// Assumes every stats object written here is an OOBPerfStats and every child
					// value a PerfChildStats, otherwise the cast throws ClassCastException.
					Map<Integer, Object> children = ((OOBPerfStats)oobPS).children;
					if(children != null) {
						Element childrenElement = doc.createElement(TAG_CHILDRENSTATS);
						perfStatsElement.appendChild(childrenElement);
						
						Iterator<Integer> childrenIds = children.keySet().iterator();
						while(childrenIds.hasNext()) {
							Integer id = childrenIds.next();
							PerfChildStats perfChild = (PerfChildStats)children.get(id);
							
							Element childElement = doc.createElement(TAG_CHILD);
							childElement.setAttribute(ATTRIBUTE_ID, String.valueOf(id));
							childrenElement.appendChild(childElement);
							
							Element childPerfStatsElement = doc.createElement(TAG_PERFSTATS);
							childElement.appendChild(childPerfStatsElement);
							childPerfStatsElement.setAttribute(ATTRIBUTE_TOTALACTIONS, String.valueOf(perfChild.m_totalActions));
							childPerfStatsElement.setAttribute(ATTRIBUTE_TOTALTIME, String.valueOf(perfChild.m_totalTime));
							childPerfStatsElement.setAttribute(ATTRIBUTE_AVGTIME, String.valueOf(perfChild.m_avgTime));
							childPerfStatsElement.setAttribute(ATTRIBUTE_MINACTIONTIME, String.valueOf(perfChild.m_minActionTime));
							childPerfStatsElement.setAttribute(ATTRIBUTE_MAXACTIONTIME, String.valueOf(perfChild.m_maxActionTime));							
						}						
					}
					
					Map<Integer, Object> parents = ((OOBPerfStats)oobPS).parents;
					if(parents != null) {
						Element parentsElement = doc.createElement(TAG_PARENTSTATS);
						perfStatsElement.appendChild(parentsElement);
						
						Iterator<Integer> parentIds = parents.keySet().iterator();
						while(parentIds.hasNext()) {
							Integer id = parentIds.next();
							
							//keeping it simple here, we'll just save the parent's id
							Element parentElement = doc.createElement(TAG_PARENT);
							parentElement.setAttribute(ATTRIBUTE_ID, String.valueOf(id));
							parentsElement.appendChild(parentElement);
						}
					}
				}
			}
	}

	//create the categories array
	private String[] createCategories(Element rootElement) {
		NodeList nodeList = rootElement.getElementsByTagName(TAG_CATEGORIES);
		// Assumes exactly one Categories element exists; without it item(0) is null and
		// getChildNodes throws.
		Node categoriesNode = nodeList.item(0);
		
		//get the categories as child nodes
		NodeList childList = categoriesNode.getChildNodes();
		
		//create the categories
		String[] result = new String[childList.getLength()];
		for(int i=0;i<result.length;i++) {
			Node categoryNode = childList.item(i);
			NamedNodeMap attributes = categoryNode.getAttributes();
			Node nameNode = attributes.getNamedItem(ATTRIBUTE_NAME);
			Node catIdNode = attributes.getNamedItem(ATTRIBUTE_CATEGORYID);
			
			String name = nameNode.getTextContent();
			int id = Integer.valueOf(catIdNode.getTextContent());
			// Placement is by stored ID rather than document order, so IDs must run 0 to count
			// minus one or this index overflows.
			result[id] = name;
		}
		
		return result;
	}
	
	//create the perf schema array and populate it
	private IPerfSchema[] createPerfSchemas(Element rootElement) {
		//get the list of children
		NodeList nodeList = rootElement.getElementsByTagName(TAG_SCHEMAS);
		Node schemasNode = nodeList.item(0);
		
		NodeList childList = schemasNode.getChildNodes();

		//a collection to hold all of our schemas
		HashMap<Integer, IPerfSchema> allSchemas = new HashMap<Integer, IPerfSchema>();
		boolean digIntoChildren = true;
		
		for(int i=0;i<childList.getLength();i++) {
			Node schemaNode = childList.item(i);
			loadPerfSchemasToHash(digIntoChildren,allSchemas,schemaNode);
		}
		
		//Need to go through all of the nodes one more time and resolve the children with the right stats
		Iterator<IPerfSchema> schemasIter = allSchemas.values().iterator();
		while(schemasIter.hasNext()) {
			IPerfSchema nextSchema = schemasIter.next();
			OOBPerfStats perfStats = (OOBPerfStats)nextSchema.getPerfStats();
			Map<Integer, Object> childrenMap = perfStats.children;
			// Schemas without a ChildrenStats element have no children map and are skipped.
			if(childrenMap == null) continue;
			
			Iterator<Integer> keysIter = childrenMap.keySet().iterator();
			while(keysIter.hasNext()) {
				Integer nextKey = keysIter.next();
				Object childStats = childrenMap.get(nextKey);
				// Only placeholders from parsing are replaced; the schemas they point to exist
				// only now that every schema has been read.
				if(!(childStats instanceof TempStatObj)) continue;
				// A child ID with no matching schema yields a null schema passed to
				// PerfChildStats.
				IPerfSchema childPerfSchema = allSchemas.get(nextKey);
				PerfChildStats childPerfStats = new PerfChildStats(childPerfSchema);
				TempStatObj tempStats = (TempStatObj) childStats;
				childPerfStats.m_avgTime = tempStats.avgTime;
				childPerfStats.m_maxActionTime = tempStats.maxActionTime;
				childPerfStats.m_minActionTime = tempStats.minActionTime;
				childPerfStats.m_totalActions = tempStats.totalActions;
				childPerfStats.m_totalTime = tempStats.totalTime;
				
				// Replacing the value of an existing key during key iteration is not a structural
				// change, so the iterator stays valid.
				childrenMap.put(nextKey, childPerfStats);
			}
		}
		
		//Now all of the nodes have their proper children
		
		
		IPerfSchema[] result = new IPerfSchema[allSchemas.size()];
		schemasIter = allSchemas.values().iterator();
		while(schemasIter.hasNext()) {
			IPerfSchema nextSchema = schemasIter.next();
			// Schemas are placed by ID, so IDs must be dense from zero; a gap or large ID
			// overflows the array.
			result[nextSchema.getID()] = nextSchema;
		}
		
		return result;
	}
	
	
	//Goes through each Perf Schema and its children, and populates the hash
	private void loadPerfSchemasToHash(boolean digIntoChildren, HashMap<Integer, IPerfSchema> allSchemas, Node schemaNode) {
		//get the data in the node
		PerfSchema pSchema = new PerfSchema();
		NamedNodeMap attributes = schemaNode.getAttributes();

		//get the schema Id
		String idStr = attributes.getNamedItem(ATTRIBUTE_SCHEMAID).getTextContent();
		pSchema.m_schemaID = Integer.valueOf(idStr);

		//get the category id
		String cidStr = attributes.getNamedItem(ATTRIBUTE_CATEGORYID).getTextContent();
		pSchema.m_categoryID = Integer.valueOf(cidStr);

		//get the name
		pSchema.m_name = attributes.getNamedItem(ATTRIBUTE_NAME).getTextContent();

		//get the class name
		pSchema.m_className = attributes.getNamedItem(ATTRIBUTE_CLASSNAME).getTextContent();

		//get the file name
		pSchema.m_fileName = attributes.getNamedItem(ATTRIBUTE_FILENAME).getTextContent();

		//get the line number
		String lnStr = attributes.getNamedItem(ATTRIBUTE_LINENUMBER).getTextContent();
		pSchema.m_lineNumber = Integer.valueOf(lnStr);

		//get the custom data layout
		Element schemaElement = (Element)schemaNode;
		// getElementsByTagName searches all descendants, but the first CustomDataLayout and
		// PerfStats in document order belong to this schema because they precede any nested ones.
		Node cdlElem = schemaElement.getElementsByTagName(TAG_CUSTOMDATALAYOUT).item(0);
		pSchema.m_customDataLayout = cdlElem.getTextContent();

		//store off the schema
		allSchemas.put(pSchema.m_schemaID, pSchema);
		
		//create the perf stats object
		OOBPerfStats perfStats = new OOBPerfStats(pSchema);
		pSchema.setPerfStats(perfStats);

		Element perfStatsElement = (Element)schemaElement.getElementsByTagName(TAG_PERFSTATS).item(0);
		perfStats.m_avgTime = Double.valueOf(perfStatsElement.getAttribute(ATTRIBUTE_AVGTIME));
		perfStats.m_maxActionTime = Long.valueOf(perfStatsElement.getAttribute(ATTRIBUTE_MAXACTIONTIME));
		perfStats.m_minActionTime = Long.valueOf(perfStatsElement.getAttribute(ATTRIBUTE_MINACTIONTIME));
		perfStats.m_totalActions = Integer.valueOf(perfStatsElement.getAttribute(ATTRIBUTE_TOTALACTIONS));
		perfStats.m_totalTime = Long.valueOf(perfStatsElement.getAttribute(ATTRIBUTE_TOTALTIME));


		// Always true from createPerfSchemas, so parents and children are always read.
		if(!digIntoChildren) return;
			
		// These lookups are scoped to this schema's PerfStats, so the nested child PerfStats
		// elements do not add extra parent entries.
		NodeList parentStats = perfStatsElement.getElementsByTagName(TAG_PARENTSTATS);
		if(parentStats.getLength() > 0) {
			Element parentStatsElem = (Element) parentStats.item(0);
			NodeList parentNodes = parentStatsElem.getChildNodes();

			//iterate through the parentStats adding the stats to the parents hash
			for(int j=0;j<parentNodes.getLength();j++) {
				Node parentNode = parentNodes.item(j);
				NamedNodeMap attribs = parentNode.getAttributes();
				String parentId = attribs.getNamedItem(ATTRIBUTE_ID).getTextContent();
				perfStats.addParent(Integer.valueOf(parentId));
			}
		}

		NodeList childrenStats = perfStatsElement.getElementsByTagName(TAG_CHILDRENSTATS);
		if(childrenStats.getLength() > 0) {
			Element childrenStatsElem = (Element) childrenStats.item(0);
			NodeList childNodes = childrenStatsElem.getChildNodes();

			for(int j=0;j<childNodes.getLength();j++) {
				Node childNode = childNodes.item(j);
				NamedNodeMap attribs = childNode.getAttributes();
				String childId = attribs.getNamedItem(ATTRIBUTE_ID).getTextContent();

				NodeList childSchemaNodeList = childNode.getChildNodes();
				// A Child with no nested stats element is skipped and leaves no entry in the
				// children map.
				if(childSchemaNodeList.getLength() > 0) {
					//temporary put this in the children hash
					Element childPerfStats = (Element)childSchemaNodeList.item(0);

					//now, putting a flag in stats object, but store off the info as a temp object
					//in order to preserve all of the data.  This stats object will need to be pulled
					//off and reformed into a Child perfStats object at the very end.
					TempStatObj tempStat = new TempStatObj();
					tempStat.avgTime = Double.valueOf(childPerfStats.getAttribute(ATTRIBUTE_AVGTIME));
					tempStat.maxActionTime = Long.valueOf(childPerfStats.getAttribute(ATTRIBUTE_MAXACTIONTIME));
					tempStat.minActionTime = Long.valueOf(childPerfStats.getAttribute(ATTRIBUTE_MINACTIONTIME));
					tempStat.totalActions = Integer.valueOf(childPerfStats.getAttribute(ATTRIBUTE_TOTALACTIONS));
					tempStat.totalTime = Long.valueOf(childPerfStats.getAttribute(ATTRIBUTE_TOTALTIME));

					//add this to the children map
					perfStats.children.put(Integer.valueOf(childId), tempStat);
				}
			}
		}
	}
	
	//holds temporary statistics object that is used to hold the object info
	//while the data is parsed
	private class TempStatObj {  public double avgTime;
	public long maxActionTime;
	public long minActionTime;
	public int totalActions;
	public long totalTime;
	}
}
