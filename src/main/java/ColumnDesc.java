/**
 * One node of a linked list of column descriptions: the table, its alias and the name it is
 * referred to by in SQL (aliasRef), the column and its reference, the result type and length.
 */
public class ColumnDesc {

	private String table = "";
	private String alias = "";
	private String aliasRef = "";
	private String column = "";
	private String colRef = "";
	private int type = 100;
	private int typeLength = -1;
	private boolean isTimestamp = false;
	private ColumnDesc next = null;

	public ColumnDesc() {
	}

	public ColumnDesc(String table, String alias, String column, int type, int typeLength,
		boolean isTimestamp) {
		this(table, alias, "", column, type, typeLength, isTimestamp);
	}

	public ColumnDesc(String table, String alias, String aliasRef, String column, int type,
		int typeLength) {
		this(table, alias, aliasRef, column, type, typeLength, false);
	}

	/**
	 * The column reference starts as the column name.
	 */
	public ColumnDesc(String table, String alias, String aliasRef, String column, int type,
		int typeLength, boolean isTimestamp) {
		this.table = table;
		this.alias = alias;
		this.aliasRef = aliasRef;
		this.column = column;
		this.colRef = column;
		this.type = type;
		this.typeLength = typeLength;
		this.isTimestamp = isTimestamp;
	}

	/**
	 * Matches the column name.
	 */
	public boolean equals(String column) {
		return this.column.equals(column);
	}

	/**
	 * Matches the column name when the qualifier is the table's alias or its name.
	 */
	public boolean equals(String table, String column) {
		return (table.equals(alias) || table.equals(this.table)) && equals(column);
	}

	public void setNext(ColumnDesc next) {
		this.next = next;
	}

	public ColumnDesc getNext() {
		return next;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getTable() {
		return table;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAliasRef(String aliasRef) {
		this.aliasRef = aliasRef;
	}

	public String getAliasRef() {
		return aliasRef;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getColumn() {
		return column;
	}

	public void setColRef(String colRef) {
		this.colRef = colRef;
	}

	public String getColRef() {
		return colRef;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setTypeLength(int typeLength) {
		this.typeLength = typeLength;
	}

	public int getTypeLength() {
		return typeLength;
	}

	public void setIsTimestamp() {
		isTimestamp = true;
	}

	public boolean getIsTimestamp() {
		return isTimestamp;
	}
}
