/**
 * The time type of a query.
 */
public class TimeFlag {
    private String timeType;

    public TimeFlag (String timeType) {
	this.timeType = timeType;
    }

    public String getTimeType() {
	return timeType;
    }
}
