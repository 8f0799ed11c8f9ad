/*
 * Holds an error's id, title and trace; the two-argument constructor leaves id at its default of
 * 0.
 */
package com.zenravik.c.model;

public class ErrorInfo {
	public int id;
	public String title;
	public String trace;

	public ErrorInfo(int id, String title, String trace) {
		this.id = id;
		this.title = title;
		this.trace = trace;
	}

	public ErrorInfo(String title, String trace) {
		this.title = title;
		this.trace = trace;
	}
}
