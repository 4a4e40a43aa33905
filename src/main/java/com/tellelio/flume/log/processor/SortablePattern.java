/*
 * Wraps a regex with a pattern type and a count of successful full matches. matches bumps the
 * count, compareTo orders by it ascending, and cleanFreqence resets it.
 */
package com.tellelio.flume.log.processor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortablePattern implements Comparable<SortablePattern> {
	public enum PatternType {
		OPEN_BRACE, CLOSE_BRACE, EXCEPTION, ERROR;
	}

	private Pattern pat;
	private long freq;
	private PatternType type;

	public SortablePattern(Pattern pat, PatternType type) {
		this.pat = pat;
		this.type = type;
	}

	public SortablePattern(String regex, PatternType type) {
		this.pat = Pattern.compile(regex);
		this.type = type;
	}

	@Override
	public int compareTo(SortablePattern o) {
		return (int) (this.freq - o.freq);
	}

	/**
	 * Returns the matcher even on failure, so callers must check matches() themselves; running it
	 * again on the returned matcher does not add to the count.
	 */
	public Matcher matches(String input) {
		Matcher mat = pat.matcher(input);
		if (mat.matches()) {
			freq += 1;
		}
		return mat;
	}

	public void cleanFreqence() {
		freq = 0l;
	}

	public Pattern getPat() {
		return pat;
	}

	public void setPat(Pattern pat) {
		this.pat = pat;
	}

	public PatternType getType() {
		return type;
	}

	public void setType(PatternType type) {
		this.type = type;
	}

}
