/**
 * Wraps one SQL statement; eval runs it through AccessDB.execStmt and returns the result, or the
 * preset message instead.
 */
public class PlainStmt extends Stmt {
    private String statement = "";
    private String msg;

    public PlainStmt() {}
    
    public PlainStmt (String st) {
	statement = st;
    }

    public PlainStmt (String st, String mesg) {
	statement = st;
	msg = mesg;
    }

    public void setStmt(String stmt) {
	statement = stmt;
    }

    public String getStmt () {
	return statement;
    }

    public String eval ()
	throws Error {

	String result = AccessDB.execStmt(statement);
	// The statement runs even when a message is set; only its result is dropped.
	if (msg == null) {
	    return result;
	} else {
	    return msg;
	}

    }
}
