/*
 * Wraps one Jackson ObjectMapper that reads JSON text into typed objects, by class or by
 * TypeReference for generic types, and writes objects back to JSON strings. Parse and write
 * failures reach the caller as checked exceptions.
 */
package com.zallador.dir.agileapps.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;

/**
 * JSON deserializer helper
 * 
 */
public class Deserializer {

    private ObjectMapper objectMapper;
    
    public Deserializer() {
    	// include only non empty values in serialized JSON
    	objectMapper = new ObjectMapper()
    						.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
    }
    
	public <T> T deserialize(String json, Class<T> type) throws Exception {
		return objectMapper.readValue(json, type);
	}

	public <T> T deserialize(String json, TypeReference<T> type) throws Exception {
		return objectMapper.readValue(json, type);
	}
    
	public String serialize(final Object obj) throws Exception {
		StringWriter result = new StringWriter();
		objectMapper.writeValue(result, obj);
		return result.getBuffer().toString();
	}

}
