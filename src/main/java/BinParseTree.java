/**
 * An operator with a left and a right side. create() gives the SQL text of the tree; the
 * subclasses give that of a leaf in createValue().
 */
public abstract class BinParseTree extends ParseTree {
    private String operator = "";
    private BinParseTree leftSide;
    private BinParseTree rightSide;

    public BinParseTree () {
    }

    public BinParseTree (int type, String operator) {
	super(type);
	this.operator = operator;
    }

    public void setOperator(String operator) {
	this.operator = operator;
    }

    public String getOperator() {
	return operator;
    }

    public void setLeftSide(BinParseTree left) {
	leftSide = left;
    }

    public BinParseTree getLeftSide() {
	return leftSide;
    }

    public void setRightSide(BinParseTree right) {
	rightSide = right;
    }

    public BinParseTree getRightSide() {
	return rightSide;
    }

    public abstract String createValue();

    /**
     * A node without a right side (a leaf, "true", greatest or least with their arguments on the
     * left) is its createValue(). An "intervalNode" gives its start and end as in a select list,
     * a node without a left side (not, exists) is a prefix, and any other node, set operations
     * included, is bracketed.
     */
    public String create() {
	if (rightSide == null)
	    return createValue();
	if ("intervalNode".equals(operator))
	    return leftSide.create() + ", " + rightSide.create();
	if (leftSide == null)
	    return operator + " (" + rightSide.create() + ")";
	return "(" + leftSide.create() + " " + operator + " " + rightSide.create() + ")";
    }
}
