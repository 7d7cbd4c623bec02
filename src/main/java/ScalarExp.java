/**
 * Represents one node of a parsed scalar expression, either a leaf holding a table qualifier and
 * value text or an operator node whose children come from BinParseTree. The static check methods
 * resolve a column name against a linked list of ColumnDesc entries and turn type-10 columns that
 * are not timestamps into an "intervalNode" whose left and right children refer to suffixed start
 * and end columns. translateComparisonOp uses those children to rewrite temporal comparisons as
 * plain comparisons. legalAlgebraOp and legalComparison decide which operand types and operators
 * may combine, and createValue renders the node as SQL text, spelling greatest/least per the
 * database product reported by AccessDB.
 */
public class ScalarExp extends BinParseTree {
    /**
     * Qualifier prefixed to value by createValue; an empty string means value is emitted bare.
     */
    private String table = "";
    private String value = "";
    /**
     * Text as the user wrote it; the literal constructors copy value into it.
     */
    private String original = "";
    private boolean isColRef = false;
    private String origTable = "";
    private String origColumn = "";
    /**
     * -1 means no length is known; it is set from the ColumnDesc or the literal constructor.
     */
    private int typeLength = -1;

    /**
     * Walks the whole list rather than stopping at the first match, so a second entry with the
     * same name raises "ambiguous" and no match raises "unknown column".
     */
    private static ScalarExp checkCol(ColumnDesc column, String colName)
	throws Error {
	ScalarExp result = null;
	boolean found = false;

	while(column != null) {
	    if(column.equals(colName)) {
		if (!found) {
		    String alias = column.getAliasRef();
		    String cRef = column.getColRef();
		    // For example colName "valid" with column reference "c3" gives children whose values
		    // are "c3s_timeDB" and "c3e_timeDB", each qualified by the alias.
		    if (column.getType() == 10 &&
			!column.getIsTimestamp()) {
			// split into start and end columns joined by an interval node
			ScalarExp start = new ScalarExp(10,
							alias,
							cRef + "s_timeDB",
							column.getTable(),
							colName + "s_timeDB",
							colName + "s_timeDB");
			start.setOriginal(colName);
			ScalarExp end = new ScalarExp(10,
						      alias,
						      cRef + "e_timeDB",
						      column.getTable(),
						      colName + "e_timeDB",
						      colName + "e_timeDB");
			end.setOriginal(colName);
			// The operator-node constructor leaves isColRef false, so it is set explicitly, and
			// its original text is overwritten with the bare column name just below.
			result =  new ScalarExp(10,
						"intervalNode",
						start, end, column.getTable() +
						"." + colName);
			result.setOriginal(colName);
			result.setIsColRef(true);
		    }
		    else {
			result = new ScalarExp(column.getType(), alias, cRef,
					       column.getTable(), colName,
					       colName);
			// Only unsplit columns carry the declared length; the split nodes keep -1.
			result.setTypeLength(column.getTypeLength());
		    }
		    found = true;
		}
		else
		    throw new Error("column reference " + colName
				    + " is ambiguous");
	    }
	    column = column.getNext();
        }
	if(found)
	    return result;
	throw new Error("unknown column " + colName);
    }

    /**
     * Returns the first entry matching both table and column without checking for further matches;
     * the original text becomes "table.colName".
     */
    private static ScalarExp checkColRef(ColumnDesc column, String table,
					 String colName)
	throws Error {
	ScalarExp newExp;
	while(column != null) {
	    if(column.equals(table, colName)) {
		String alias = column.getAliasRef();
		String cRef = column.getColRef();
		if (column.getType() == 10 &&
		    !column.getIsTimestamp()) {
		    // split into start and end columns joined by an interval node
		    ScalarExp start = new ScalarExp(10,
						    alias,
						    cRef + "s_timeDB",
						    table,
						    colName + "s_timeDB",
						    table + "." + colName);
		    ScalarExp end = new ScalarExp(10,
						  alias,
						  cRef + "e_timeDB",
						  table,
						  colName + "e_timeDB",
						  table + "." + colName);
		    ScalarExp result = new ScalarExp(10,
					   "intervalNode",
					   start, end, table + "." + colName);
		    result.setIsColRef(true);
		    return result;
		}
		else {
		    newExp = new ScalarExp(column.getType(), alias, cRef,
					   table, colName, table + "." +
					   colName);
		    newExp.setTypeLength(column.getTypeLength());
		    return newExp;
		}
	    }
	    column = column.getNext();
        }
	// These two names get their own message when the list has no matching entry.
	if(colName.equals("vts_timeDB") ||
	   colName.equals("vte_timeDB"))
	    throw new Error("reference validtime(" + table + ") not possible");
	throw new Error("unknown column " + table + "." + colName);
    }

    /**
     * leastCase("a","b") yields " case when a < b then a else b end "; on equal values the second
     * operand is chosen, which gives the same result.
     */
    private static String leastCase(String s1, String s2) {
	return " case when " + s1 + " < " + s2 + " then " +
	    s1 + " else " + s2 + " end ";
    }

    private static String greatestCase(String s1, String s2) {
	return " case when " + s1 + " > " + s2 + " then " +
	    s1 + " else " + s2 + " end ";
    }

    public static long greatest(long l) {
	return l;
    }
    /**
     * On equal inputs the second argument is returned, as in least below.
     */
    public static long greatest(long l1, long l2) {
	if(l1 > l2)
	    return l1;
	return l2;
    }

    public static long least(long l) {
	return l;
    }
    public static long least(long l1, long l2) {
	if(l1 < l2)
	    return l1;
	return l2;
    }

    /**
     * An empty table string selects the unqualified search with its ambiguity check; anything else
     * requires an exact table match.
     */
    public static ScalarExp check(ColumnDesc column, String table,
				  String colName) throws Error {
	if(table.equals(""))
	    return checkCol(column, colName);
	return checkColRef(column, table, colName);
    }

    public ScalarExp() {
    }

    public ScalarExp(int type, String operator, ScalarExp left, ScalarExp right) {
	super(type, operator);
	setLeftSide(left);
	setRightSide(right);
    }

    public ScalarExp(int type, String operator, ScalarExp left, ScalarExp right,
		     String original) {
	super(type, operator);
	setLeftSide(left);
	setRightSide(right);
	this.original = original;
    }

    /**
     * Constructors that take a table mark the node as a column reference, while the literal
     * constructors below leave isColRef false.
     */
    public ScalarExp(int type, String table, String value) {
	setResultType(type);
	this.table = table;
	this.value = value;
	isColRef = true;
    }

    public ScalarExp(int type, String table, String value, String origTable,
		     String origColumn) {
	setResultType(type);
	this.table = table;
	this.value = value;
	isColRef = true;
	this.origTable = origTable;
	this.origColumn = origColumn;
    }

    public ScalarExp(int type, String table, String value, String original) {
	setResultType(type);
	this.table = table;
	this.value = value;
	isColRef = true;
	this.original = original;
    }

    public ScalarExp(int type, String table, String value, String origTable,
		     String origColumn, String original) {
	setResultType(type);
	this.table = table;
	this.value = value;
	isColRef = true;
	this.origTable = origTable;
	this.origColumn = origColumn;
	this.original = original;
    }

    public ScalarExp(int type, String value, int typeLength) {
	setResultType(type);
	this.value = value;
	original = value;
	this.typeLength = typeLength;
    }

    public ScalarExp(int type, String value) {
	setResultType(type);
	this.value = value;
	original = value;
    }

    public void setTable(String table) {
	this.table = table;
    }

    public String getTable() {
	return table;
    }

    public void setValue(String value) {
	this.value = value;
    }

    public String getValue() {
	return value;
    }

    public void setOriginal(String original) {
	this.original = original;
    }

    public String getOriginal() {
	return original;
    }

    public void setIsColRef(boolean b) {
	isColRef = b;
    }

    public boolean getIsColRef() {
	return isColRef;
    }

    public void setOrigTable(String table) {
	origTable = table;
    }

    public String getOrigTable() {
	return origTable;
    }

    public void setOrigColumn(String column) {
	origColumn = column;
    }

    public String getOrigColumn() {
	return origColumn;
    }

    public void setTypeLength(int l) {
	typeLength = l;
    }

    public int getTypeLength() {
	return typeLength;
    }

    /**
     * Relies on type-10 nodes having the start as left child and the end as right child, as built
     * by the check methods; each rewrite yields a type-13 node, e.g. "precedes" becomes this.end <
     * right.start and "overlaps" becomes this.start < right.end and this.end > right.start.
     */
    public ScalarExp translateComparisonOp(String operator, ScalarExp right) {
	if(getResultType() == 10) {
	    if(right.getResultType() == 10) {
		if(operator.equals("=")) {
		    ScalarExp s1 = new ScalarExp(13, "=",
						 (ScalarExp) getLeftSide(),
				(ScalarExp) right.getLeftSide());
		    ScalarExp s2 = new ScalarExp(13, "=",
						 (ScalarExp) getRightSide(),
				(ScalarExp) right.getRightSide());
		    return new ScalarExp(13, "and", s1, s2);
		}
		else if(operator.equals("precedes")) {
		    return new ScalarExp(13, "<",
					 (ScalarExp) getRightSide(),
			(ScalarExp) right.getLeftSide());
		}
		else if(operator.equals("meets")) {
		    return new ScalarExp(13, "=",
					 (ScalarExp) getRightSide(),
			(ScalarExp) right.getLeftSide());
		}
		else if(operator.equals("contains")) {
		    // "contains" is two alternatives: start < other.start with end >= other.end, or start
		    // <= other.start with end > other.end.
		    ScalarExp s1 = new ScalarExp(13, "<",
						 (ScalarExp) getLeftSide(),
				(ScalarExp) right.getLeftSide());
		    ScalarExp s2 = new ScalarExp(13, ">=",
						 (ScalarExp) getRightSide(),
				(ScalarExp) right.getRightSide());
		    ScalarExp s3 = new ScalarExp(13, "and", s1, s2);
		    ScalarExp s4 = new ScalarExp(13, "<=",
						 (ScalarExp) getLeftSide(),
				(ScalarExp) right.getLeftSide());
		    ScalarExp s5 = new ScalarExp(13, ">",
						 (ScalarExp) getRightSide(),
				(ScalarExp) right.getRightSide());
		    ScalarExp s6 = new ScalarExp(13, "and", s4, s5);
		    return new ScalarExp(13, "or", s3, s6);
		}
		else if(operator.equals("overlaps")) {
		    ScalarExp s1 = new ScalarExp(13, "<",
						 (ScalarExp) getLeftSide(),
				(ScalarExp) right.getRightSide());
		    ScalarExp s2 = new ScalarExp(13, ">",
						 (ScalarExp) getRightSide(),
				(ScalarExp) right.getLeftSide());
		    return new ScalarExp(13, "and", s1, s2);
		}
	    }
	    else if(right.getResultType() == 9)
		if(operator.equals("contains")) {
		    // Against a type-9 value the end is exclusive: a span from 5 to 10 contains 5 but not
		    // 10.
		    ScalarExp s1 = new ScalarExp(13, "<=",
						 (ScalarExp) getLeftSide(),
						 right);
		    ScalarExp s2 = new ScalarExp(13, ">",
						 (ScalarExp) getRightSide(),
						 right);
		    return new ScalarExp(13, "and", s1, s2);
		}
		else if(operator.equals("precedes"))
		    return new ScalarExp(13, "<",
					 (ScalarExp) getRightSide(),
					 right);
	}
	else if(getResultType() == 9) {
	    if(right.getResultType() == 10) {
		// A type-9 value precedes a span when it is below the span's start.
		if(operator.equals("precedes"))
		    return new ScalarExp(13, "<",
					 this,
				(ScalarExp) right.getLeftSide());
	    }
	    else if(right.getResultType() == 9) {
		// legalComparison allows only "precedes" and "=" here; "precedes" is mapped to "<" and any
		// other operator passes through unchanged.
		if(operator.equals("precedes"))
		    operator = "<";
		return new ScalarExp(13, operator, this, right);
	    }
	}
	else
	    return new ScalarExp(13, operator, this, right);
	// Every pair that legalComparison accepts is handled above; only the remaining combinations,
	// such as type 10 against another type, reach null.
	return null;
    }

    /**
     * Returns the result type or 100 when the combination is not allowed: 8 with 8 under + or -
     * gives 8, 8 / (type up to 7) gives 8, (type up to 7) * 8 gives 8, 9 with 8 under + or - gives
     * 9, and other compatible pairs keep the left type, e.g. 3 + 5 gives 3.
     */
    public int legalAlgebraOp(String operator, ScalarExp right) throws Error {
	if(getResultType() == 8) {
	    if(right.getResultType() == 8) {
		if(operator.equals("+") || operator.equals("-"))
		    return 8;
	    }
	    else if(right.getResultType() <= 7) {
		if(operator.equals("/"))
		    return 8;
	    }
	}
	else if(right.getResultType() == 8) {
	    if(getResultType() <= 7) {
		if(operator.equals("*"))
		    return 8;
	    }
	    else if(getResultType() == 9) {
		if(operator.equals("+") || operator.equals("-"))
		    return 9;
	    }
	}
	else if(right.compatible(this))
	    return getResultType();
	return 100;
    }

    public boolean legalComparison(String operator, ScalarExp right)
	throws Error {
	if(getResultType() == 10) {
	    if(right.getResultType() == 10) {
		if(operator.equals("precedes") || operator.equals("overlaps")
		   || operator.equals("meets") || operator.equals("contains")
		   || operator.equals("="))
		    return true;
		return false;
	    }
	    else if(right.getResultType() == 9) {
		if(operator.equals("contains") || operator.equals("precedes"))
		    return true;
		else
		    return false;
	    }
	}
	else if(getResultType() == 9) {
	    if(right.getResultType() == 10)
		return operator.equals("precedes");
	    else if(right.getResultType() == 9) {
		if(operator.equals("precedes")
		   || operator.equals("="))
		    return true;
		else
		    return false;
	    }
	}
	else {
	    // Temporal operators are refused for operands of any other type.
	    if(operator.equals("precedes") || operator.equals("overlaps")
	       || operator.equals("meets") || operator.equals("contains"))
		return false;
	    return right.compatible(this);
	}
	return false;
    }

    /**
     * Two columns or terms are compatible, if they have the same type
     * class: all types up to 7 are mutually compatible, as are types
     * 11 and 12; any other type is only compatible with itself.
     */
    public boolean compatible(ScalarExp right) {
	if(getResultType() <= 7
	   && right.getResultType() <= 7)
	    return true;
	if(getResultType() >= 11
	   && getResultType() <= 12
	   && right.getResultType() >= 11
	   && right.getResultType() <= 12)
	    return true;
	if(getResultType() != right.getResultType())
	    return false;
	return true;
    }
    /**
     * Two columns or terms are compatible, if they have the same type
     * class: all types up to 7 are mutually compatible, as are types
     * 11 and 12; any other type is only compatible with itself.
     */
    public boolean compatible(int type) {
	if(getResultType() <= 7
	   && type <= 7)
	    return true;
	if(getResultType() >= 11
	   && getResultType() <= 12
	   && type >= 11
	   && type <= 12)
	    return true;
	if(getResultType() != type)
	    return false;
	return true;
    }

    /**
     * For greatest/least the left child is a chain whose right sides are the arguments and whose
     * left sides lead to the next link, ending in null.
     */
    public String createValue() {
	if ((Constants.greatest.equals(getOperator())) ||
	    (Constants.least.equals(getOperator()))) {
	    if (AccessDB.getDBMS().equals("Cloudscape's JBMS")) {
		// nest the binary function calls
		BinParseTree t = getLeftSide();
		// With arguments a, b and c this builds "greatest(a, greatest(b, greatest(c)))"; count
		// records how many brackets must be closed.
		String transf = getOperator() + "(" + t.getRightSide().create();
		t = t.getLeftSide();
		int count = 1;
		while (t != null) {
		    transf += (", " + getOperator() + "(" +
			       t.getRightSide().create());
		    t = t.getLeftSide();
		    count = count + 1;
		}
		// now we have to close all brackets
		for (int i = 1; i <= count; i += 1)
		    transf += ")";
		return transf;
	    }
	    else if (AccessDB.getDBMS().equals("Sybase")){
		// emulate the function with nested case expressions
		BinParseTree t = getLeftSide();
		// Each step wraps the previous text, giving greatestCase(greatestCase(a, b), c), so
		// earlier arguments are repeated and the text grows quickly.
		String transf = t.getRightSide().create();
		t = t.getLeftSide();
		while (t != null) {
		    if (Constants.greatest.equals(getOperator()))
			transf = greatestCase(transf ,
					      t.getRightSide().create());
		    else
			transf = leastCase(transf , t.getRightSide().create());
		    t = t.getLeftSide();
		}
		return transf;
	    }
	    else {
		// a single function call with all arguments
		BinParseTree t = getLeftSide();
		// Other products receive one call listing every argument, e.g. "greatest(a, b, c)".
		String transf = getOperator() + "(" + t.getRightSide().create();
		t = t.getLeftSide();
		while (t != null) {
		    transf += ", " + t.getRightSide().create();
		    t = t.getLeftSide();
		}
		transf += ")";
		return transf;
	    }
	}
	// An operator of "true" is rendered as the always-true condition "1=1".
	if (getOperator() != null && getOperator().equals("true"))
	    return "1=1";
	// Leaves with no qualifier are emitted as their bare value, others as "table.value".
	if(table.equals(""))
	    return value;
	else
	    return table + "." + value;
    }
}
