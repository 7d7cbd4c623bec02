import java.sql.SQLException;

/**
 * The project's own checked exception. In the default package it stands in front of
 * java.lang.Error, so every "throws Error" means this one.
 */
public class Error extends Exception {

	public Error(String msg) {
		super(msg);
	}

	/**
	 * The message of the exception followed by those chained with getNextException, one a line.
	 */
	public static String getMsg(SQLException e) {
		String msg = e.getMessage();
		for(SQLException next = e.getNextException(); next != null; next = next.getNextException())
			msg += "\n" + next.getMessage();
		return msg;
	}
}
