/**
 * Represents either a leaf SELECT, with select list, from list and where condition, or a binary
 * node that joins two queries with an operator such as "union" through the inherited left and
 * right sides. normalize rewrites a condition with norm, pushing negations inward and distributing
 * and over or, and transform then turns each or into a union of leaf queries. getSchema follows
 * left sides down to a leaf's select list, which is what unionCompatible, createReferenceList and
 * createResultTypeList work on. translateALLorANY folds a quantified comparison into this query's
 * where and returns an exists or not exists node that points at this query. createValue renders a
 * leaf as SQL text.
 */
public class Query extends BinParseTree {

    private SelectItem select;
    private TableItem from;
    private ScalarExp where;
    /**
     * Together with auxTableName and hasExists, this is copied onto every leaf that transform
     * builds.
     */
    private boolean isAuxTable = false;
    private String auxTableName = "";
    private boolean hasExists = false;
    private ColumnDesc metadata;
    private TimeFlag tf;
    private SelectItem origSelect;

    /**
     * Rewrites a condition tree recursively and returns exp itself when nothing changed, so
     * callers test reference inequality to detect a rewrite. For example, not (a and b) becomes
     * (not a) or (not b). Every node built here has result type 13 and the original text of exp.
     */
    private ScalarExp norm(ScalarExp exp) {

	if (exp.getOperator().equals("not")) {
	    ScalarExp rightSide = (ScalarExp) exp.getRightSide();
	    if (rightSide.getOperator().equals("and")) {
		ScalarExp leftSubSide = (ScalarExp) rightSide.getLeftSide();
		ScalarExp rightSubSide = (ScalarExp) rightSide.getRightSide();
		// De Morgan: the negation is pushed onto each operand of the and, and the and becomes an
		// or.
		ScalarExp leftSubResult = new ScalarExp(13,
							"not",
							null,
							leftSubSide,
							exp.getOriginal());
		ScalarExp rightSubResult = new ScalarExp(13,
							 "not",
							 null,
							 rightSubSide,
							 exp.getOriginal());
		ScalarExp result = new ScalarExp(13,
						 "or",
						 leftSubResult,
						 rightSubResult,
						 exp.getOriginal());
		// Normalizes again, because each new not may itself wrap an and, an or or a not.
		return norm(result);
	    } else if (rightSide.getOperator().equals("or")) {
		ScalarExp leftSubSide = (ScalarExp) rightSide.getLeftSide();
		ScalarExp rightSubSide = (ScalarExp) rightSide.getRightSide();
		ScalarExp leftSubResult = new ScalarExp(13,
							"not",
							null,
							leftSubSide,
							exp.getOriginal());
		ScalarExp rightSubResult = new ScalarExp(13,
							 "not",
							 null,
							 rightSubSide,
							 exp.getOriginal());
		ScalarExp result = new ScalarExp(13,
						 "and",
						 leftSubResult,
						 rightSubResult,
						 exp.getOriginal());
		return norm(result);
	    } else if (rightSide.getOperator().equals("not")) {
		// Double negation: not not x normalizes to x.
		ScalarExp rightSubSide = (ScalarExp) rightSide.getRightSide();
		return norm(rightSubSide);
	    } else {
		ScalarExp r = norm(rightSide);
		// The operand was rewritten, so it is wrapped in not again and normalized once more, since
		// it may now be an and or an or.
		if (r != rightSide) {
		    ScalarExp result = new ScalarExp(13,
						     "not",
						     null,
						     r,
						     exp.getOriginal());
		    return norm(result);
		} else {
		    return exp;
		}
	    }
	} else if (exp.getOperator().equals("and")) {
	    ScalarExp leftSide = (ScalarExp) exp.getLeftSide();
	    ScalarExp rightSide = (ScalarExp) exp.getRightSide();
	    // Distributes a and (b or c) into (a and b) or (a and c). leftSide is the same object in
	    // both new nodes and is not copied.
	    if (rightSide.getOperator().equals("or")) {
		ScalarExp leftSubSide = (ScalarExp) rightSide.getLeftSide();
		ScalarExp rightSubSide = (ScalarExp) rightSide.getRightSide();
		ScalarExp leftSubResult = new ScalarExp(13,
							"and",
							leftSide,
							leftSubSide,
							exp.getOriginal());
		ScalarExp rightSubResult = new ScalarExp(13,
							 "and",
							 leftSide,
							 rightSubSide,
							 exp.getOriginal());
		ScalarExp result = new ScalarExp(13,
						 "or",
						 leftSubResult,
						 rightSubResult,
						 exp.getOriginal());
		return norm(result);
	    } else if (leftSide.getOperator().equals("or")) {
		ScalarExp leftSubSide = (ScalarExp) leftSide.getLeftSide();
		ScalarExp rightSubSide = (ScalarExp) leftSide.getRightSide();
		ScalarExp leftSubResult = new ScalarExp(13,
							"and",
							leftSubSide,
							rightSide,
							exp.getOriginal());
		ScalarExp rightSubResult = new ScalarExp(13,
							 "and",
							 rightSubSide,
							 rightSide,
							 exp.getOriginal());
		ScalarExp result = new ScalarExp(13,
						 "or",
						 leftSubResult,
						 rightSubResult,
						 exp.getOriginal());
		return norm(result);
	    } else {
		ScalarExp l = norm(leftSide);
		ScalarExp r = norm(rightSide);
		// A child changed and may now be an or, so the rebuilt and is normalized again to
		// distribute over it.
		if (l != leftSide || r != rightSide) {
		    ScalarExp result = new ScalarExp(13,
						     "and",
						     l, r,
						     exp.getOriginal());
		    return norm(result);
		}
	    }
	} else if (exp.getOperator().equals("or")) {
	    ScalarExp leftSide = (ScalarExp) exp.getLeftSide();
	    ScalarExp rightSide = (ScalarExp) exp.getRightSide();
	    ScalarExp l = norm(leftSide);
	    ScalarExp r = norm(rightSide);
	    // Always builds a new or node from the normalized children and does not normalize it
	    // again.
	    ScalarExp result = new ScalarExp(13,
					     "or",
					     l, r,
					     exp.getOriginal());
	    return result;
	}
	// Comparisons and other operators come back unchanged, as the same object.
	return exp;
    }

    /**
     * Each or node becomes a union of the two queries built from its sides, and any other node
     * becomes a leaf whose where is that node. For example, (a and b) or c gives union(where a and
     * b, where c).
     */
    private Query transform(ScalarExp exp) {

	if (exp.getOperator().equals("or")) {
	    Query newQry1 = transform((ScalarExp) exp.getLeftSide());
	    Query newQry2 = transform((ScalarExp) exp.getRightSide());
	    return new Query(getTimeFlag(), "union", newQry1, newQry2);
	} else {
	    // The new leaf shares this query's select and from objects.
	    Query qry = new Query(getTimeFlag(), getSelect(), getFrom(), exp);
	    if (isAuxTable()) {
		qry.setIsAuxTable();
		qry.setAuxTableName(getAuxTableName());
	    }
	    qry.setMetadata(getMetadata());
	    if (hasExists) qry.setHasExists();
	    return qry;
	}
    }

    public Query () {
    }

    /**
     * Builds a composite node, leaving select, from, where and origSelect null.
     */
    public Query (TimeFlag t, String oper, BinParseTree l, BinParseTree r) {
	tf = t;
	setOperator(oper);
	setLeftSide(l);
	setRightSide(r);
    }

    public Query (TimeFlag t, SelectItem sel, TableItem f, ScalarExp w) {
	tf = t;
	select = sel;
	origSelect = sel; // keeps the original select list, used by translateALLorANY
	from = f;
	where = w;
    }

    public void setSelect (SelectItem sel) {
	select = sel;
    }

    public SelectItem getSelect () {
	return select;
    }

    public void setFrom (TableItem t) {
	from = t;
    }

    public TableItem getFrom () {
	return from;
    }

    public void setWhere (ScalarExp w) {
	where = w;
    }

    public ScalarExp getWhere () {
	return where;
    }

    public void setIsAuxTable() {
	isAuxTable = true;
    }

    public boolean isAuxTable() {
	return isAuxTable;
    }

    public void setAuxTableName(String tabName) {
	auxTableName = tabName;
    }

    public String getAuxTableName() {
	return auxTableName;
    }

    public void setMetadata(ColumnDesc metadata) {
     this.metadata = metadata;
    }

    public ColumnDesc getMetadata() {
	return metadata;
    }

    public void setHasExists() {
	hasExists = true;
    }

    public boolean hasExists() {
	return hasExists;
    }

    public void setTimeFlag(TimeFlag tf) {
	this.tf = tf;
    }

    public TimeFlag getTimeFlag() {
	return tf;
    }

    public String getTimeType() {
	return tf.getTimeType();
    }

    public void setOrigSelect(SelectItem origSelect) {
	this.origSelect = origSelect;
    }

    public SelectItem getOrigSelect() {
	return origSelect;
    }

    public SelectItem getSchema() {
	Query nested = this;

	// A leaf has no sides, so the loop stops at the leftmost leaf of a union tree.
	while (nested.getLeftSide() != null && nested.getRightSide() != null) {
	    nested = (Query)nested.getLeftSide();
	}
	return nested.getSelect();
    }

    public boolean unionCompatible(Query q) {

	SelectItem schema = getSchema();
	SelectItem qSchema = q.getSchema();

	// Compares result types position by position, and the first mismatch returns false.
	for (;schema != null && qSchema !=null;
	     schema = (SelectItem)schema.getNext(),
	     qSchema = (SelectItem)qSchema.getNext())
	    if (schema.getResultType() != qSchema.getResultType()) return false;

	// Both lists must end together; if one query has 3 columns and the other 2, one cursor is
	// still non-null, so the result is false.
	if (schema == null && qSchema == null) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * A null condition returns this query unchanged. Otherwise the returned tree uses exp as its
     * where, not the current where.
     */
    public Query normalize(ScalarExp exp) {

	if (exp != null) {
	    exp = norm(exp);
	    return transform(exp);
	}
	return this;
    }

    public SelectItem createReferenceList(ColDefItem colName) {

	SelectItem sel = this.getSchema();
	// bak starts as an empty head node, so the list is returned from dummy.getNext() and the head
	// is left out.
	SelectItem bak = new SelectItem();
	Item dummy = bak;
	
	// Stops at the end of the shorter list, so surplus columns or names are dropped.
	for (;sel != null && colName != null;
	     sel = (SelectItem)sel.getNext(),
	     colName = (ColDefItem)colName.getNext()) {
	    // Each column keeps its type, origin table and column, alias and timestamp flag, but takes
	    // the next ColDefItem name.
	    bak.setNext(new SelectItem(sel.getResultType(), 
				       new ScalarExp(sel.getResultType(), 
						     "", 
						     colName.getColName(),
						     sel.getValue().getOrigTable(),
						     sel.getValue().getOrigColumn(),
						     sel.getValue().getOriginal()),
				       sel.getAlias(),
				       sel.getIsTimestamp()));
	    bak = (SelectItem)bak.getNext();
	    // The original text and type length are copied over from the source column.
	    bak.getValue().setOriginal(sel.getValue().getOriginal());
	    bak.getValue().setTypeLength(sel.getValue().getTypeLength());
	}
	return (SelectItem)dummy.getNext();
    }

    public ColumnDesc createResultTypeList() {

	SelectItem sel = this.getSchema();
	ColumnDesc list = new ColumnDesc();
	ColumnDesc dummy = list;

	for (;sel!=null; sel = (SelectItem)sel.getNext()) {
	    // The column's original text is both the third argument and the source of the fifth: for
	    // "salary" that is 6.
	    list.setNext(new ColumnDesc("",
					"",
					sel.getValue().getOriginal(),
					sel.getResultType(),
					sel.getValue().getOriginal().length(),
					sel.getIsTimestamp()));
	    list = list.getNext();
	}
	return dummy.getNext();
    }

    public ScalarExp translateALLorANY(ScalarExp exp, String op, String quantifier)
	throws Error {

	// Only the original select list matters here, and it must hold a single item or an Error is
	// thrown.
	ScalarExp left = origSelect.getSingleItem();

	if (left != null) {
	    // An illegal comparison returns null instead of throwing.
	    if (left.legalComparison(op, exp)) {
		ScalarExp compExp = left.translateComparisonOp(op, exp);
		if (quantifier.equals("all")) {
		    // For all, the comparison is negated and added to where, and the caller gets not
		    // exists of this query. Each call adds one more conjunct to where.
		    ScalarExp newExp = new ScalarExp(13, "not", null, compExp);
		    if (where == null) {
			where = newExp;
		    } else {
			where = new ScalarExp(13, "and", newExp, where);
		    }

		    ScalarExp ex = new ScalarExp();
		    ex.setResultType(13);
		    ex.setOperator("exists");
		    ex.setRightSide(this);
		    return new ScalarExp(13, 
					 "not", 
					 null, 
					 ex, 
					 new StringBuffer("not ").append(ex.getOriginal()).toString());
		} else {
		    // For any, the comparison is added to where as is, and the caller gets exists of this
		    // query.
		    if (where == null) {
			where = compExp;
		    } else {
			where = new ScalarExp(13, "and", compExp, where);
		    }
		    ScalarExp newExp = new ScalarExp();
		    newExp.setResultType(13);
		    newExp.setOperator("exists");
		    newExp.setRightSide(this);
		    return newExp;
		}
	    } else {
		return null;
	    }
	} else {
	    throw new Error("only single select item allowed in subquery");
	}
    }

    public String createValue() {

	String str = "";

	// A null select list renders as "select *".
	if (getSelect() == null) {
	    str = new StringBuffer(str)
		.append("select * \n")
		.toString();
	} else {
	    str = new StringBuffer(str)
		.append("select ")
		.append(SelectItem.create(getSelect()))
		.append("\n")
		.toString();
	}
	// Each clause ends with a newline; select a from t with no where gives "select a\nfrom t\n".
	str = new StringBuffer(str)
	    .append("from ")
	    .append(TableItem.create(getFrom()))
	    .append("\n")
	    .toString();

	// The where clause appears only when a condition is set.
	if (getWhere() != null) {
	    str = new StringBuffer(str)
		.append("where ")
		.append(getWhere().create())
		.append("\n")
		.toString();
	}
	
	return str;
    }
}
