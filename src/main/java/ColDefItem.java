/**
 * A column name of a column list.
 */
public class ColDefItem extends Item {
    private String colName;

    public ColDefItem (String colName) {
	this.colName = colName;
    }

    public String getColName() {
	return colName;
    }
}
