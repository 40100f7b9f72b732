package unnamed;

import java.util.Vector;

/**
 * Splits text into tokens, and finds a row in a table of patterns.
 */
public final class NeighbourMatcher {
	private String text;
	private String delimiter;

	/**
	 * Only the text before the first end marker is split.
	 */
	public NeighbourMatcher(String text, String delimiter, String endMarker)
	{
		int end = text.indexOf(endMarker);
		this.text = end == -1 ? text : text.substring(0, end);
		this.delimiter = delimiter;
	}

	/**
	 * The pieces between delimiters. A delimiter right before the end gives no empty last piece.
	 */
	public final String[] tokens()
	{
		Vector pieces = new Vector();
		int start = 0;
		int next;
		while ((next = text.indexOf(delimiter, start)) != -1)
		{
			pieces.addElement(text.substring(start, next));
			start = next + delimiter.length();
		}
		if (start < text.length())
			pieces.addElement(text.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	/**
	 * Returns the index of the row {x, y}, or -1 where none matches.
	 */
	public static int match(int[][] rows, int x, int y)
	{
		for (int i = 0; i < rows.length; i++)
		{
			if (rows[i][0] == x && rows[i][1] == y)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the index of the row equal to the four values, or -1 where none matches.
	 */
	public static int match(boolean[][] rows, boolean a, boolean b, boolean c, boolean d)
	{
		for (int i = 0; i < rows.length; i++)
		{
			if (rows[i][0] == a && rows[i][1] == b && rows[i][2] == c && rows[i][3] == d)
				return i;
		}
		return -1;
	}
}
