/*
 * Serializes objects to JSON text with one shared Jackson ObjectMapper, and turns Jackson's
 * checked failure into an IllegalArgumentException that names the object.
 */
package org.talvito.nina.core.lang;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具
 */
public abstract class JsonUtils {

    /**
     * Once configured, an ObjectMapper is thread-safe for writing, so one static instance serves
     * all callers.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * 对象转为JSON字符串
     *
     * @param object 对象
     * @return JSON字符串
     */
    public static String object2String(Object object) {
        try {
            return mapper.writeValueAsString(object);
        }
        catch (JsonProcessingException e) {
            throw new IllegalArgumentException("对象无法转为JSON: " + object, e);
        }
    }
}
