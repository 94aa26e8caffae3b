/*
 * Holds a voting strategy's name and threshold level as strings, bound to XML by JAXB through the
 * fields directly; the public constructor rejects null or empty values.
 */
package com.talrero.portal.service.meta2.voting_strategy;

import com.talrero.caf.common.StringTools;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement(name="votingStrategyFields")
@XmlAccessorType(XmlAccessType.FIELD)
public class VotingStrategyField {

	@XmlElement
	private String strategyName;
	
	@XmlElement
	private String strategyThresholdLevel;
	
    public String getStrategyName() {
		return strategyName;
	}

	public String getStrategyThresholdLevel() {
		return strategyThresholdLevel;
	}

	/**
	 * JAXB uses this no-arg constructor when unmarshalling, which skips the checks, so either
	 * field can be null if its element is absent.
	 */
	private VotingStrategyField() {
        
    }
    
    public VotingStrategyField(String strategyName, String strategyLevelTH){
		if(StringTools.isEmpty(strategyName)){
			throw new IllegalArgumentException("Strategy Name can not be null or empty.");
		}
		if(StringTools.isEmpty(strategyLevelTH)){
			throw new IllegalArgumentException("Strategy Level Threshold can not be null or empty.");
		}
	    this.strategyName = strategyName;
	    // The threshold is kept as text and is not checked to be numeric.
	    this.strategyThresholdLevel= strategyLevelTH;
    }
}
