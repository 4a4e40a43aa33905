package com.tellelio.flume.log.processor;

import java.util.List;

/**
 * Per-thread stack that builds a call tree. push opens a node, pop closes the top node with its
 * elapsed time, and finished roots are read back through getCompletedNode.
 */
public interface Collector {
	/**
	 * Push new node into stack
	 * 
	 * @param node
	 */
	public void push(Node node);

	/**
	 * Pop top node(end latest object of stack events)from node
	 * 
	 * @param endTimeStamp
	 * @return
	 */
	public Node pop(Long endTimeStamp);

	/**
	 * pop top node and mark exception
	 * 
	 * @param endTimeStamp
	 * @param exception
	 * @return
	 */
	public Node pop(Long endTimeStamp, String exception);

	/**
	 * Get collector's status
	 * 
	 * @return
	 */
	public CollectorStatus getCollectorStatus();

	/**
	 * After finish getting a bulk of log patterns, get completed node from
	 * collector
	 * 
	 * @return
	 */
	public List<Node> getCompletedNode();

}
