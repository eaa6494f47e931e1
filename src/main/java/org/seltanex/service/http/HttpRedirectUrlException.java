/*
 * Checked exception carrying a redirect target URL. The no-argument constructor leaves it null,
 * and getRedirectURL then returns null.
 */
package org.seltanex.service.http;

/**
 * httpリダイレクト.
 */
public class HttpRedirectUrlException extends Exception {
	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 4512696352224982986L;
	
	// リダイレクト先のURL.
	private String redirectURL = null;

	public HttpRedirectUrlException(){
	}
	
	public HttpRedirectUrlException(String redirectURL){
		this.redirectURL = redirectURL;
	}
	
	public String getRedirectURL(){
		return redirectURL;
	}
	
}
