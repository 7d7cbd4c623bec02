/**
 * A table of the catalog: its name, time type and table type.
 */
public class TableDesc {

	private String name;
	private String timeType;
	private int tableType;

	public TableDesc(String name, String timeType, int tableType) {
		this.name = name;
		this.timeType = timeType;
		this.tableType = tableType;
	}

	public String getName() {
		return name;
	}

	public String getTimeType() {
		return timeType;
	}

	public int getTableType() {
		return tableType;
	}
}
