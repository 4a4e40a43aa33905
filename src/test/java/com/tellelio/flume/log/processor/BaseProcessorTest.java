/*
 * Drives BaseProcessor with synthetic log lines and checks the trees that popCompletedNodes
 * returns. The tests cover per-thread nesting, process times taken from timestamp differences,
 * parent names, what EXCEPTION and ERROR lines close, unparsable timestamps and stray lines. The
 * last test checks how SortablePattern orders itself by its count of full matches.
 */
package com.tellelio.flume.log.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.tellelio.flume.log.processor.SortablePattern.PatternType;

public class BaseProcessorTest {
	/**
	 * Uses \S+ rather than a date shape, so "at high noon" still matches and reaches timestamp
	 * parsing.
	 */
	private static final String HEAD = "(\\S+ \\S+ \\S+) \\[(\\w+)\\] ";

	private static BaseProcessor processor() {
		Vector<SortablePattern> patterns = new Vector<SortablePattern>();
		patterns.add(new SortablePattern(HEAD + "BEGIN (.+)", PatternType.OPEN_BRACE));
		patterns.add(new SortablePattern(HEAD + "END", PatternType.CLOSE_BRACE));
		patterns.add(new SortablePattern(HEAD + "EXCEPTION (.+)", PatternType.EXCEPTION));
		patterns.add(new SortablePattern(HEAD + "ERROR (.+)", PatternType.ERROR));
		BaseProcessor processor = new BaseProcessor();
		processor.setPatternSet(patterns);
		return processor;
	}

	/**
	 * Takes the lines as triples of millisecond, thread and body, so the argument count must be a
	 * multiple of three. For example, "30","t1","END" becomes "2026-01-05 10:00:00 030 [t1] END",
	 * with the number padded into the millisecond field.
	 */
	private static void feed(BaseProcessor processor, String... lines) {
		for (int i = 0; i < lines.length; i += 3) {
			processor.process(String.format("2026-01-05 10:00:00 %03d [%s] %s", Integer.parseInt(lines[i]),
					lines[i + 1], lines[i + 2]));
		}
	}

	private static void assertNode(Node node, String name, Long processTime, String parent) {
		assertEquals(name, node.getName());
		assertEquals(processTime, node.getProcessTime());
		assertEquals(parent, node.getParent());
	}

	@Test
	public void buildsCallTreesPerThreadAndDrainsOnlyClosedRoots() {
		BaseProcessor processor = processor();
		// Trace: a opens at 0, b at 10 and c at 20. END at 30 closes c (10), END at 50 closes b
		// (40), d runs from 60 to 70 (10), and END at 100 closes a (100). x on t2 stays open.
		feed(processor, "0", "t1", "BEGIN a", "5", "t2", "BEGIN x", "10", "t1", "BEGIN b", "20", "t1", "BEGIN c", "30",
				"t1", "END", "50", "t1", "END", "60", "t1", "BEGIN d", "70", "t1", "END", "100", "t1", "END");
		List<List<Node>> drained = processor.popCompletedNodes();
		assertEquals(1, drained.size());
		assertEquals(1, drained.get(0).size());
		Node a = drained.get(0).get(0);
		assertNode(a, "a", 100L, null);
		assertEquals(2, a.getChildren().size());
		Node b = a.getChildren().get(0);
		assertNode(b, "b", 40L, "a");
		assertNode(a.getChildren().get(1), "d", 10L, "a");
		assertEquals(1, b.getChildren().size());
		assertNode(b.getChildren().get(0), "c", 10L, "b");
		// The hive is keyed by thread. t1 is gone once its root closed, while t2 remains because x
		// is still open.
		assertEquals("[t2]", processor.getHive().keySet().toString());

		feed(processor, "105", "t2", "END");
		drained = processor.popCompletedNodes();
		assertEquals(1, drained.size());
		// x opened at 5 and closed at 105, giving 100.
		assertNode(drained.get(0).get(0), "x", 100L, null);
		assertTrue(processor.getHive().isEmpty());
	}

	@Test
	public void exceptionClosesTopNodeWithMessage() {
		BaseProcessor processor = processor();
		// EXCEPTION at 40 closes only b (40 - 10 = 30) and stores the message on b. The END at 50
		// then closes a.
		feed(processor, "0", "t1", "BEGIN a", "10", "t1", "BEGIN b", "40", "t1", "EXCEPTION boom", "50", "t1", "END");
		Node a = processor.popCompletedNodes().get(0).get(0);
		assertNode(a, "a", 50L, null);
		assertNull(a.getException());
		Node b = a.getChildren().get(0);
		assertNode(b, "b", 30L, "a");
		assertEquals("boom", b.getException());
	}

	@Test
	public void errorClosesEveryOpenNodeOfItsThread() {
		BaseProcessor processor = processor();
		// ERROR on t1 closes both a and b. The expectations show no process time for either, and
		// the message is set only on b, the innermost node. t2 is left alone.
		feed(processor, "0", "t1", "BEGIN a", "10", "t1", "BEGIN b", "20", "t2", "BEGIN x", "40", "t1", "ERROR fatal");
		List<List<Node>> drained = processor.popCompletedNodes();
		assertEquals(1, drained.size());
		Node a = drained.get(0).get(0);
		assertNode(a, "a", null, null);
		assertNull(a.getError());
		Node b = a.getChildren().get(0);
		assertNode(b, "b", null, "a");
		assertEquals("fatal", b.getError());
		assertEquals("[t2]", processor.getHive().keySet().toString());
	}

	@Test
	public void unparsableTimestampStillCountsWithStartZero() {
		BaseProcessor processor = processor();
		// The timestamp cannot be parsed, so the expected start is 0 and the process time is 0 -
		// 0.
		processor.process("at high noon [t1] BEGIN a");
		processor.process("at high noon [t1] END");
		Node a = processor.popCompletedNodes().get(0).get(0);
		assertEquals(Long.valueOf(0), a.getStartTime());
		assertNode(a, "a", 0L, null);
	}

	@Test
	public void strayCloseAndUnmatchedLinesChangeNothing() {
		BaseProcessor processor = processor();
		processor.process("not a log line");
		assertTrue(processor.getHive().isEmpty());
		// An END with no open node on t1 produces nothing to drain. A later BEGIN/END pair still
		// works normally.
		feed(processor, "0", "t1", "END");
		assertTrue(processor.popCompletedNodes().isEmpty());
		feed(processor, "10", "t1", "BEGIN a", "20", "t1", "END");
		assertNode(processor.popCompletedNodes().get(0).get(0), "a", 10L, null);
	}

	@Test
	public void sortablePatternCountsFullMatchesOnly() {
		SortablePattern p = new SortablePattern("a+", PatternType.OPEN_BRACE);
		SortablePattern q = new SortablePattern("b", PatternType.CLOSE_BRACE);
		assertTrue(p.matches("aa").matches());
		// Only "aa" and "a" match fully, so p counts 2 against q's 1 and compares greater. After
		// cleanFreqence p counts 0 and compares less.
		p.matches("aab");
		p.matches("a");
		q.matches("b");
		assertTrue(p.compareTo(q) > 0);
		p.cleanFreqence();
		assertTrue(p.compareTo(q) < 0);
	}
}
