/*
 * Builds one call tree per thread from nested start and end events. A stack holds the open nodes,
 * and tmpChildren points at the children list of the current top, so each push links the new node
 * under its open parent. Ending the outermost node marks the collector COMPLETED and keeps the
 * root in completedNodes.
 */
package com.tellelio.flume.log.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ErrorEndCollector implements Collector {
	private Stack<Node> nodeStack;
	private List<Node> tmpChildren;
	private CollectorStatus status;
	private List<Node> completedNodes;

	public ErrorEndCollector() {
		nodeStack = new Stack<Node>();
		status = CollectorStatus.EMPTY;
		completedNodes = new ArrayList<Node>();
	}

	@Override
	public void push(Node node) {
		nodeStack.push(node);
		if (tmpChildren != null) {
			tmpChildren.add(node);
		}
		tmpChildren = node.getChildren();
		if (!status.equals(CollectorStatus.DEAL)) {
			status = CollectorStatus.DEAL;
		}
	}

	@Override
	public Node pop(Long timeStamp, String exception) {
		if (nodeStack.empty())
			return null;
		Node endNode = nodeStack.pop();
		// For example, push A at 1000, push B at 1005, then pop at 1020: B gets 15, and
		// tmpChildren goes back to A's children. A pop at 1030 gives A 30, sets B's parent to A
		// and completes the collector.
		endNode.setProcessTime(timeStamp - endNode.getStartTime());
		endNode.setException(exception);
		for (Node n : tmpChildren) {
			n.setParent(endNode.getName());
		}
		// pop from stack top
		if (!nodeStack.empty()) {
			tmpChildren = nodeStack.peek().getChildren();
		} else {
			tmpChildren = null;
			status = CollectorStatus.COMPLETED;
			completedNodes.add(endNode);
		}
		return endNode;
	}

	@Override
	public Node pop(Long endTimeStamp) {
		return pop(endTimeStamp, null);
	}

	@Override
	public CollectorStatus getCollectorStatus() {
		return status;
	}

	@Override
	public List<Node> getCompletedNode() {
		return completedNodes;
	}

	public Node errorEnd(String errorInfo) {
		if (nodeStack.empty())
			return null;
		Node endNode = nodeStack.pop();
		endNode.setError(errorInfo);
		for (Node n : tmpChildren) {
			n.setParent(endNode.getName());
		}
		// pop from stack top
		if (!nodeStack.empty()) {
			tmpChildren = nodeStack.peek().getChildren();
			// The recursion unwinds every remaining open node with a null error, so only the
			// innermost node carries errorInfo and the root lands in completedNodes. No process
			// times are set on this path.
			this.errorEnd(null);
		} else {
			tmpChildren = null;
			status = CollectorStatus.COMPLETED;
			completedNodes.add(endNode);
		}
		return endNode;
	}
}
