/*
 * Reads log lines from standard input, builds call trees from them and prints each finished tree
 * with indentation. Four patterns are registered, one per line kind: BEGIN opens a node, END
 * closes it, EXCEPTION and ERROR close it with a message. Every line goes to one BaseProcessor.
 * Finished roots are drained only once, after input ends.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import com.tellelio.flume.log.processor.BaseProcessor;
import com.tellelio.flume.log.processor.Node;
import com.tellelio.flume.log.processor.SortablePattern;
import com.tellelio.flume.log.processor.SortablePattern.PatternType;

/**
 * Reads log lines from standard input and prints the finished call trees. Lines look like
 * "2026-01-05 10:00:00 000 [t1] BEGIN name", "... [t1] END", "... [t1] EXCEPTION message" and
 * "... [t1] ERROR message".
 */
public class LogTreeExample {
	/**
	 * Group 1 captures the timestamp, whose layout FORMAT mirrors. Group 2 captures the thread
	 * word that keeps each thread's tree apart.
	 */
	private static final String HEAD = "(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} \\d{3}) \\[(\\w+)\\] ";
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

	public static void main(String[] args) throws Exception {
		Vector<SortablePattern> patterns = new Vector<SortablePattern>();
		patterns.add(new SortablePattern(HEAD + "BEGIN (.+)", PatternType.OPEN_BRACE));
		patterns.add(new SortablePattern(HEAD + "END", PatternType.CLOSE_BRACE));
		patterns.add(new SortablePattern(HEAD + "EXCEPTION (.+)", PatternType.EXCEPTION));
		patterns.add(new SortablePattern(HEAD + "ERROR (.+)", PatternType.ERROR));
		BaseProcessor processor = new BaseProcessor();
		processor.setPatternSet(patterns);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			processor.process(line);
		}
		// Each drained list holds finished roots. A root still open when input ends is not among
		// them.
		for (List<Node> roots : processor.popCompletedNodes()) {
			for (Node root : roots) {
				print(root, "");
			}
		}
	}

	/**
	 * Prints depth-first, adding two spaces of indent per level. The Long start time goes to
	 * DateFormat.format(Object) as epoch milliseconds.
	 */
	private static void print(Node node, String indent) {
		System.out.println(indent + node.getName() + " start=" + FORMAT.format(node.getStartTime()) + " time="
				+ node.getProcessTime() + " parent=" + node.getParent() + " exception=" + node.getException()
				+ " error=" + node.getError());
		for (Node child : node.getChildren()) {
			print(child, indent + "  ");
		}
	}
}
