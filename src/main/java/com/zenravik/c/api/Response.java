package com.zenravik.c.api;

/**
 * The server's answer: code (200 is success), data, page.next for paged lists and
 * foot.servicePhone. timeOut is set by APICall when the request timed out.
 */
public class Response<T> {

	public int code;
	public String msg;
	public T data;
	public Page page;
	public Foot foot;
	public boolean timeOut;

	public static class Page {
		public boolean next;
	}

	public static class Foot {
		public String servicePhone;
	}
}
