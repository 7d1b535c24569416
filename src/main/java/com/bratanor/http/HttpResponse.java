package com.bratanor.http;

/**
 * Holds the status code and body text. Content is empty after a redirect resolved by HttpFetcher.
 */
public class HttpResponse{
	public int status;
	public String content;
	
	public HttpResponse(int status, String content){
		this.status = status;
		this.content = content;
	}
}
