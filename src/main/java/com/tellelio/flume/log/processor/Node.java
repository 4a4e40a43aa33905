package com.tellelio.flume.log.processor;

import java.util.ArrayList;
import java.util.List;

/**
 * One call in a call tree: opened at startTime, closed by a Collector, which sets the process
 * time, the exception or error and, when the node above it closes, the parent's name.
 */
public class Node {
	private String name;
	private Long startTime;
	private Long processTime;
	private String parent;
	private List<Node> children;
	private String exception;
	private String error;

	public Node(String name, Long startTime) {
		this.name = name;
		this.startTime = startTime;
		this.children = new ArrayList<Node>();
	}

	public String getName() {
		return name;
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getProcessTime() {
		return processTime;
	}

	public void setProcessTime(Long processTime) {
		this.processTime = processTime;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
