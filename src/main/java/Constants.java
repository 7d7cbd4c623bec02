/**
 * Result-type codes and their names: 1 to 7 are numbers, 8 span, 9 date, 10 interval (stored as
 * a start and an end), 11 char, 12 varchar, 13 boolean; 100 is illegal. Spans, dates and
 * interval ends are stored as whole seconds since 1970-01-01 00:00:00 UTC.
 */
public class Constants {

	public static final String greatest = "greatest";
	public static final String least = "least";

	private static final String[] names = {"", "smallint", "integer", "decimal", "numeric",
		"real", "float", "double precision", "span", "date", "interval", "char", "varchar",
		"boolean"};

	// SQL names of the second counts and of varchar, set per DBMS by setConst
	private static String timeType = "bigint";
	private static String varcharType = "varchar";

	public static void setConst(String dbms) {
		timeType = "bigint";
		varcharType = "varchar";
		if("Oracle".equals(dbms)) {
			timeType = "number(19)";
			varcharType = "varchar2";
		} else if("Sybase".equals(dbms))
			timeType = "numeric(19)";
	}

	/**
	 * The name of a code, "" for an unknown one.
	 */
	public static String getResultType(int type) {
		if(type >= 1 && type <= 13)
			return names[type];
		return "";
	}

	/**
	 * The code of a name, 100 for an unknown one.
	 */
	public static int getResultType(String name) {
		for(int i = 1; i <= 13; i++)
			if(names[i].equals(name))
				return i;
		return 100;
	}

	/**
	 * The SQL type a code is stored as on the DBMS set last; "" for boolean and unknown codes.
	 */
	public static String getSQLResultType(int type) {
		if((type >= 1 && type <= 7) || type == 11)
			return names[type];
		if(type >= 8 && type <= 10)
			return timeType;
		if(type == 12)
			return varcharType;
		return "";
	}
}
