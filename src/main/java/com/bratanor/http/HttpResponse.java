package com.bratanor.http;

/**
 * Holds the status code and body text. After a redirect resolved by HttpFetcher, both come from the
 * final response.
 */
public class HttpResponse{
	public int status;
	public String content;
	
	public HttpResponse(int status, String content){
		this.status = status;
		this.content = content;
	}
}
