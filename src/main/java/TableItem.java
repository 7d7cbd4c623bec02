/**
 * A table of a from list, with its optional alias.
 */
public class TableItem extends Item {
    private String table;
    private String alias;

    public TableItem (String table, String alias) {
	this.table = table;
	this.alias = alias;
    }

    /**
     * "table alias", or the table alone, joined by ", ".
     */
    public static String create(TableItem list) {
	String str = "";
	for (; list != null; list = (TableItem) list.getNext()) {
	    if (!str.equals(""))
		str += ", ";
	    str += list.table;
	    if (list.alias != null && !list.alias.equals(""))
		str += " " + list.alias;
	}
	return str;
    }
}
