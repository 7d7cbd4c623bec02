/**
 * An expression of a select list, with its optional alias.
 */
public class SelectItem extends Item {
    private ScalarExp value;
    private String alias;
    private boolean isTimestamp = false;

    public SelectItem () {
    }

    public SelectItem (int type, ScalarExp value, String alias, boolean isTimestamp) {
	setResultType(type);
	this.value = value;
	this.alias = alias;
	this.isTimestamp = isTimestamp;
    }

    public ScalarExp getValue() {
	return value;
    }

    public String getAlias() {
	return alias;
    }

    public boolean getIsTimestamp() {
	return isTimestamp;
    }

    /**
     * The value when the list holds one item, else null.
     */
    public ScalarExp getSingleItem() {
	if (getNext() == null)
	    return value;
	return null;
    }

    /**
     * The items joined by ", ", each followed by " as " and its alias when it has one.
     */
    public static String create(SelectItem list) {
	String str = "";
	for (; list != null; list = (SelectItem) list.getNext()) {
	    if (!str.equals(""))
		str += ", ";
	    str += list.getValue().create();
	    if (list.getAlias() != null && !list.getAlias().equals(""))
		str += " as " + list.getAlias();
	}
	return str;
    }
}
