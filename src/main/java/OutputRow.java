/**
 * One row of a query result as text, linked to the next.
 */
public class OutputRow {

	OutputRow next = null;
	String[] value = null;

	/**
	 * A text table: a header of column names, a line of "-" under each, then one line a row.
	 * Each cell is left-aligned and padded with blanks to its column's width, cells are separated
	 * by one blank, and a null value prints as blanks.
	 */
	public static String generateOutput(int[] widths, OutputRow rows, ColumnDesc columns) {
		String[] names = new String[widths.length];
		String[] lines = new String[widths.length];
		for(int i = 0; i < widths.length; i++) {
			if(columns != null) {
				names[i] = columns.getColumn();
				columns = columns.getNext();
			}
			lines[i] = "-".repeat(widths[i]);
		}
		StringBuffer out = new StringBuffer();
		appendRow(out, widths, names);
		appendRow(out, widths, lines);
		for(; rows != null; rows = rows.next)
			appendRow(out, widths, rows.value);
		return out.toString();
	}

	private static void appendRow(StringBuffer out, int[] widths, String[] cells) {
		for(int i = 0; i < widths.length; i++) {
			String cell = (cells[i] == null) ? "" : cells[i];
			if(i > 0)
				out.append(' ');
			out.append(cell).append(" ".repeat(Math.max(0, widths[i] - cell.length())));
		}
		out.append('\n');
	}
}
