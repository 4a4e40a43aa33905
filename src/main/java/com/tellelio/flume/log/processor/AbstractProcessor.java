/*
 * Holds the state shared by log processors: a map from thread ID to Collector that subclasses fill
 * as lines arrive, and a pattern list that must be set before process is called. Subclasses feed
 * lines in through process and drain finished call trees through popCompletedNodes.
 */
package com.tellelio.flume.log.processor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractProcessor {
	private Map<String, Collector> hive;
	private Vector<SortablePattern> patternList;

	public AbstractProcessor() {
		hive = new HashMap<String, Collector>();
	}

	public List<SortablePattern> getPatternSet() {
		return patternList;
	}

	public void setPatternSet(Vector<SortablePattern> patternSet) {
		this.patternList = patternSet;
	}

	abstract void process(String data);

	abstract List<List<Node>> popCompletedNodes();

	private void sortPatterns() {
		SortablePattern[] patternArray = (SortablePattern[]) patternList.toArray();
		for (int i = 0; i < patternArray.length - 1; i++) {
			for (int j = i + 1; j < patternArray.length; j++) {
				SortablePattern patI = patternArray[i];
				SortablePattern patJ = patternArray[j];
				// Swaps whenever the earlier pattern has the lower match count, so the array ends
				// in descending frequency order.
				if (patI.compareTo(patJ) < 0) {
					patternArray[i] = patJ;
					patternArray[j] = patI;
				}
			}
		}
		patternList.clear();
		for (SortablePattern pat : patternArray) {
			patternList.add(pat);
		}
	}

	public Map<String, Collector> getHive() {
		return hive;
	}
}
