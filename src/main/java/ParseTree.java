/**
 * Holds one integer result type, 100 unless set, and converts it to SQL or TimeDB type names
 * through Constants.
 */
public class ParseTree {
    private int resultType = 100;

    public ParseTree () {
    }

    public ParseTree (int resultType) {
	this.resultType = resultType;
    }

    public void setResultType(int resultType) {
	this.resultType = resultType;
    }

    public int getResultType() {
	return resultType;
    }

    public String getSQLResultType() {
	return Constants.getSQLResultType(resultType);
    }

    public String getTimeDBResultType() {
	return Constants.getResultType(resultType);
    }
}
