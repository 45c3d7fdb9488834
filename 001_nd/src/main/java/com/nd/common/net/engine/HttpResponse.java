/*
 * Wraps an HTTP response body that is expected to be one JSON object and offers typed lookups by
 * key. The constructor decodes the bytes as UTF-8 and parses them once. If the body is empty or
 * not valid JSON, the parsed object stays null and every getter falls back to an empty map, null
 * or 0 instead of throwing.
 */
package com.nd.common.net.engine;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
	
	/**
	 * Stays null for an empty body or for text that does not parse as a JSON object; every getter
	 * checks this first.
	 */
	private JSONObject jsonObjectResponse = null;

    public HttpResponse(byte[] bytes)
    {
    	String body = this.getBodyString(bytes);
    	if (body == null)
    	{
    		return;
    	}
        try {        	
			jsonObjectResponse = new JSONObject(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	/**
	 * 获取响应中的全部键值
	 * @return
	 */
	public Map<String, Object> getResponseMap()
    {
		Map<String, Object> responseMap = new HashMap<String, Object>();
    	String key;
    	if(jsonObjectResponse == null)
    	{
    		return responseMap;
    	}
    	
        Iterator<?> iter = jsonObjectResponse.keys();
        // A key whose value cannot be read is skipped silently, so the map may hold fewer entries
        // than the JSON object.
        while(iter.hasNext())
        {
	        try
	        {
				key = iter.next().toString();
				responseMap.put(key, jsonObjectResponse.get(key));				
	        }
	        catch(Exception ex)
	        {
	        }
        }
        return responseMap;
    }

	/**
	 * 按utf-8解码响应体，空内容返回null
	 * @param bytes
	 * @return
	 */
    public String getBodyString(byte[] bytes)
    {
    	String bodyStr = null;
    	try
    	{
    		if(bytes != null && bytes.length != 0)
    		{
 				bodyStr = new String(bytes,"utf-8");
    		}
    	} 
    	catch (UnsupportedEncodingException e)
    	{
    		e.printStackTrace();
    	}
    	return bodyStr;
    }
    

	/**
	 * 获取指定参数的字符串值
	 * @param param
	 * @return
	 */
	public String getValueByParam(String param)
	{
		try {
			// isNull is true both for a missing key and for an explicit JSON null, so both cases
			// return null.
			if ((jsonObjectResponse != null) && !jsonObjectResponse.isNull(param)) {
				return jsonObjectResponse.getString(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
	 * 获取长整型值
	 * @param param
	 * @return
	 */
	public long getLongValueByParam(String param)
	{
		try
		{
			if((jsonObjectResponse != null) && !jsonObjectResponse.isNull(param))
			{
				// Parses the string form of the value, so 42 and "42" both give 42L, while "abc"
				// or 1.5 throw inside the try and give 0L.
				return Long.parseLong(jsonObjectResponse.getString(param));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0L;
	}

	/**
	 * 获取Int值
	 * @param param
	 * @return
	 */
	public long getIntValueByParam(String param)
	{
		try
		{
			if((jsonObjectResponse != null) && !jsonObjectResponse.isNull(param))
			{
				// Same parsing as getLongValueByParam, and it also returns a long; a missing, null
				// or non-numeric value gives 0.
				return Long.parseLong(jsonObjectResponse.getString(param));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0L;
	}

	/**
	 * 指定JSONArray节点值
	 * @param param
	 * @return
	 */
	public JSONArray getJSONArrayByParam(String param)
	{
		try
		{
			if((jsonObjectResponse != null) && !jsonObjectResponse.isNull(param))
			{
				// A value that exists but is not an array throws JSONException, which is caught,
				// and the method returns null.
				return jsonObjectResponse.getJSONArray(param);
			}
		} catch (JSONException e)
		{			
			e.printStackTrace();
		}
		return null;
	}
}
