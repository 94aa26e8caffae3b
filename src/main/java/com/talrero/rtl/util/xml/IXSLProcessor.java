package com.talrero.rtl.util.xml;

import java.util.HashMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

/**
 * facade to hide XSL transformations, that shall be independent of their 
 * concrete implementation
 */
public interface IXSLProcessor {
	/**
	 * 
	 * @param source
	 * @param xsl
	 * @param result
	 * @throws TransformerException
	 */
	public void process(Source source, Source xsl, Result result) throws TransformerException;

	/**
	 * Transform a source with a XSL stylesheet into the given result.
	 * 
	 * @param source
	 *            the source document
	 * @param xsl
	 *            the XSL stylesheet used to transform the input document
	 * @param result
	 *            the target the output is written to
	 * @param params
	 *            parameters which will be set on the transformer
	 * @throws TransformerException
	 */
	public void process(Source source, Source xsl, Result result, HashMap<String, ?> params)
			throws TransformerException;

	/**
	 * Removes a certain xsl stylesheet from the XSL transform cache in order to
	 * get it reloaded the next time.
	 * 
	 * @param xsl
	 *            The stylesheet to remove from cache
	 */
	public void flushTemplateCache(Source xsl);

	/**
	 * Removes all xsl stylesheet from the XSL transform cache in order to get
	 * it reloaded the next time.
	 */
	public void flushTemplateCache();
}
