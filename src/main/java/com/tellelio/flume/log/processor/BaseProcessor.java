/*
 * Turns log lines into per-thread call trees. Each line is tried against every pattern, and a
 * match sends the line's timestamp and text to the ErrorEndCollector for its thread ID, which
 * pushes, pops or unwinds a node depending on the pattern type. popCompletedNodes then returns the
 * trees of collectors whose stacks have emptied and forgets those collectors.
 */
package com.tellelio.flume.log.processor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class BaseProcessor extends AbstractProcessor {
	private final String dateFormatStr = "yyyy-MM-dd HH:mm:ss SSS";
	private SimpleDateFormat dateFormat;

	public BaseProcessor() {
		super();
		this.dateFormat = new SimpleDateFormat(dateFormatStr);
	}

	@Override
	public void process(String line) {
		for (SortablePattern pat : getPatternSet()) {
			Matcher mat = pat.matches(line);
			// Every pattern is tried, so a line matching two patterns is applied twice. Group 1 is
			// the time, group 2 the thread ID, and group 3 the node name, exception or error text.
			if (mat.matches()) {
				Long startTimeStamp = 0l;
				try {
					String startTime = mat.group(1);
					startTimeStamp = dateFormat.parse(startTime).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String logThreadID = mat.group(2);
				Collector collector = getHive().get(logThreadID);
				if (collector == null) {
					collector = new ErrorEndCollector();
					getHive().put(logThreadID, collector);
				}
				switch (pat.getType()) {
				case OPEN_BRACE:
					Node node = new Node(mat.group(3), startTimeStamp);
					collector.push(node);
					break;
				case CLOSE_BRACE:
					collector.pop(startTimeStamp);
					break;
				case EXCEPTION:
					String exception = mat.group(3);
					collector.pop(startTimeStamp, exception);
					break;
				case ERROR:
					String error = mat.group(3);
					((ErrorEndCollector) collector).errorEnd(error);// pop all events
					break;
				}
			}
		}
	}

	@Override
	public List<List<Node>> popCompletedNodes() {
		Map<String, Collector> hive = getHive();
		Collection<Collector> collectors = hive.values();
		// Keys and values of the same unmodified HashMap iterate in matching order, so
		// logIds[index] is the thread ID of collector c.
		String[] logIds = getHive().keySet().toArray(new String[0]);
		Iterator<Collector> i = collectors.iterator();
		List<List<Node>> list = new ArrayList<List<Node>>();
		List<String> completedIds = new ArrayList<String>();
		int index = 0;
		while (i.hasNext()) {
			Collector c = i.next();
			if (c.getCollectorStatus() == CollectorStatus.COMPLETED) {
				list.add(c.getCompletedNode());
				completedIds.add(logIds[index]);
			}
			index++;
		}
		// Removal waits until after the loop because removing while iterating values() would throw
		// ConcurrentModificationException.
		for (String id : completedIds) {
			hive.remove(id);
		}
		return list;
	}
}
