package com.tellelio.flume.log.processor;

/**
 * BaseProcessor drains only collectors in COMPLETED state.
 */
public enum CollectorStatus {
	/**
	 * start with EMPTY, transfer to DEAL after pushing first object, transfer
	 * to COMPLETED when all nodes ended
	 */
	EMPTY, DEAL, COMPLETED;
}
