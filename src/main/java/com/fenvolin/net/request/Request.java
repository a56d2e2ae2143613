package com.fenvolin.net.request;

import com.fenvolin.net.ResponseHandler;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Contract used by the network layer. In BaseRequest, getUrl() carries the query string for GET,
 * getRequestUrl() prefers an override URL, and getCacheKey() also decides equality.
 */
public interface Request {

	/**
	 * Set the priority for the task.
	 * 
	 * @param priority
	 *            The value of the new priority applied to the Task
	 */
	void setPriority(int priority);

	/**
	 * Used to retrieve the extra header information from the Request.
	 * 
	 * @return return the request extra header named by the 'key'
	 */
	String getHeader(String key);

	/**
	 * Counterpart of getHeader(String). BaseRequest ignores empty keys or values and keeps these
	 * apart from getHeaders().
	 */
	void setHeader(String key,String value);

    /**
     * get the request extra headers
     * @return headers key-value
     */
    Map<String,String>  getHeaders();

	/**
	 * Get the Request type (0 for GET, 1 for POST)
	 * 
	 * @return return the http request type
	 */
	int getMode();

	/**
	 * Get the http request url to the server
	 * 
	 * @return return the http request url, carrying the query params for GET requests
	 */
	String getUrl();

	/**
	 * Get the request-content that will be sent to the server
	 * 
	 * @return return the http request content, or null when there is none
	 */
	HttpEntity getBody();

	/**
	 * Returns the content type of the POST or PUT body.
	 * 
	 * @return return the request content-type
	 */
	String getContentType();

	/**
	 * Get the ResponseHandler of the request
	 * 
	 * @return return the ResponseHandler of the request
	 */
	ResponseHandler getResponseHandler();

	/**
	 * Get the request timeout (ms)
	 * 
	 * @return return the timeout (ms) time for the request
	 */
	int getTimeout();

	/**
	 * get the request id name by the counter
	 *
	 * @return requestId
	 */
	int getRequestId();

	/**
	 * compute the request URL
	 *
	 * @return requestUrl
	 */
	String getRequestUrl();

	/**
	 * get the priority of the Request
	 *
	 * @return priority
	 */
	int getPriority();

	/**
	 * get the request cacheKey name by the Request> ( default return URL )
	 *
	 * @return cacheKey (default URL)
	 */
	String getCacheKey();

}
