/*
 * Holds one process-wide JDBC connection and its settings in static fields and wraps the program's
 * database work. readPrefs or writePrefs must run first: they set the directory, DBMS name, driver
 * and URL, and select Constants for that DBMS. openDB then loads the driver and connects, and the
 * catalog and query methods need that open connection. When the DBMS is "None", queries and
 * statements are printed instead of run, metadata and table lookups return a predefined validtime
 * table, and catalog changes throw. Failures surface as the program's Error carrying the SQL
 * message; table types, column schemes and view texts are kept in the tables table_types,
 * table_view_schemes and views.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class AccessDB {

	// application directory
	private static String appDir = null;
	
	// database
	private static String DBMS = null;
	private static String driver = null;
	private static String url = null;
	private static String login = null;
	private static String password = null;
	/**
	 * Null means no database is open; checkOpenDB tests this, and openDB refuses to connect while
	 * it is set.
	 */
	private static Connection con = null;

	public static void setDir(String aDir) {
		appDir = aDir;
	}

	public static String getDir() {
		return appDir;
	}
	
	public static String getDBMS() {
		return DBMS;
	}
	
	public static void setDriver(String d) {
		driver = d;
	}
	
	public static String getDriver() {
		return driver;
	}
	
	public static void setURL(String u) {
		url = u;
	}
	
	public static String getURL() {
		return url;
	}

	public static String getLogin() {
		return login;
	}

	public static String getPassword() {
		return password;
	}

	public static void setUser(String l, String p) {
		login = l;
		password = p;
	}

	public static Connection getConnection() {
		return con;
	}

	public static boolean readPrefs() {
		// The four lines are read in the fixed order directory, DBMS, driver, URL, the same order
		// writePrefs writes them. If the first line is null or empty, the fields are left
		// unchanged and false is returned.
		RandomAccessFile appPrefs = FileIO.openFile("prefs", "r");
		if(appPrefs != null) {
			String sDir = FileIO.readLine(appPrefs);
			String sDBMS = FileIO.readLine(appPrefs);
			String sDriver = FileIO.readLine(appPrefs);
			String sURL = FileIO.readLine(appPrefs);
			FileIO.closeFile(appPrefs);
			if(sDir != null && !sDir.equals("")) {
				appDir = sDir; DBMS = sDBMS; driver = sDriver; url = sURL;
				Constants.setConst(sDBMS);
				return true;
			} else
				return false;
		} else {
			// default values
			appDir = ""; DBMS = ""; driver = ""; url = "";
			// With no prefs file every setting becomes an empty string, but Constants are still
			// selected for Oracle so later code has values to use.
			Constants.setConst("Oracle");
			return false;
		}
	}
		
	public static boolean writePrefs(String sDir, String sDBMS, String sDriver, String sURL) {
		// sDir is concatenated directly, so it must end with a separator: "/opt/app/" gives
		// "/opt/app/prefs".
		File prefsFile = new File(sDir + "prefs");
		RandomAccessFile appPrefs = null;

		if(prefsFile.exists())
			appPrefs = FileIO.openFile(sDir + "prefs", "rw");
		else {
			FileIO.createFile(sDir + "prefs");
			appPrefs = FileIO.openFile(sDir + "prefs", "rw");
		}	
		// The && chain stops at the first failed write, and the static fields and Constants change
		// only when all four writes succeed.
		if(appPrefs != null &&
			FileIO.write(appPrefs, sDir) &&
			FileIO.write(appPrefs, sDBMS) &&
			FileIO.write(appPrefs, sDriver) &&
			FileIO.write(appPrefs, sURL)) {

			appDir = sDir;
			DBMS = sDBMS;
			driver = sDriver;
			url = sURL;
			Constants.setConst(sDBMS);
			FileIO.closeFile(appPrefs);
			return true;
		}
		return false;
	}


	public static void openDB(String u, String p) throws Error {
		if(!getDBMS().equals("None")) {
			if(driver == null || driver.equals("") || url == null || url.equals(""))
				throw new Error("you must set a driver and an url in TimeDB:Preferences first");
			else {
				if(con == null) {
					try {
						// Loading the driver class by name lets it register with DriverManager
						// before the connection is requested.
						Class.forName(driver);
						con = DriverManager.getConnection(url, u, p);
						// The login and password are stored only after the connection succeeds;
						// getLogin is later used in initDB's message.
						setUser(u, p);
						System.out.println("");
						System.out.println("Database opened");
					}
					catch(SQLException e) {
						throw new Error(e.getMessage());
					}
					catch(ClassNotFoundException e) {
						throw new Error(e.getMessage());
					}
				} else
					throw new Error("close open database first");
			}
		} else
			throw new Error("No DBMS selected in preferences");	
	}

	/**
	 * Closes the connection and clears the reference, which makes checkOpenDB false and allows
	 * openDB again.
	 */
	public static void closeDB() {
		try {
			if(con != null)
				con.close();
		} catch(SQLException e) {
			System.out.println(e.getMessage());
		}
		// The reference is cleared even if close threw, so a later openDB can still proceed.
		con=null;
	}

	public static void initDB() throws Error {
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				String scriptName = "";
				// The script is chosen by DBMS name under the application directory; any other
				// name falls back to scripts/initDB/initDB.
				if(getDBMS().equals("Oracle"))
					scriptName = getDir() + "scripts/initDB/initOracle";
				else if(getDBMS().equals("Sybase"))
					scriptName = getDir() + "scripts/initDB/initSybase";
				else if(getDBMS().equals("Cloudscape's JBMS"))
					scriptName = getDir() + "scripts/initDB/initJBMS";
				else
					scriptName = getDir() + "scripts/initDB/initDB";
				
				File initDBFile = new File(scriptName);
				if(initDBFile.exists()) {
					try(RandomAccessFile initDB = new RandomAccessFile(initDBFile, "r")) {
						String sql;
						System.out.println("Initializing database");
						// readSQL returns an empty string at the end of the file, which ends the
						// loop; each statement runs through execStmt, which prints a dot.
						sql = FileIO.readSQL(initDB);
						while(!sql.equals("")) {
							execStmt(sql);
							sql = FileIO.readSQL(initDB);
						}
						System.out.println("");
						System.out.println("Database " + getLogin() + " initialized");
					} catch(IOException e) {
						throw new Error("error reading file "+scriptName);
					}
				} else
					throw new Error("file "+scriptName+" not found");
			} else
				throw new Error("No database opened");
		} else
			throw new Error("No DBMS selected in preferences");
	}
	
	public static void shutdownDB() {
		closeDB();
		if(getDBMS().equals("Cloudscape's JBMS")) {
			try {
				// For Cloudscape's JBMS, connecting to the URL with ";shutdown=true" asks the
				// embedded engine to stop; the SQLException is printed rather than thrown.
				con = DriverManager.getConnection(getURL() + ";shutdown=true");
			} catch(SQLException se) {
				System.out.println(se.getMessage());
			}
		}
	}

	public static boolean checkOpenDB() {
		if(con != null)
			return true;
		else
			return false;
	}

	public static void saveMetadata(String tName, String cName, String cType,
		int cSize, int cID) throws Error {
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				try {
					PreparedStatement stmt = con.prepareStatement(
						"insert into table_view_schemes values (?, ?, ?, 'NULLABLE', ?, ?)");
					stmt.setString(1, tName);
					stmt.setString(2, cName);
					stmt.setString(3, cType);
					stmt.setInt(4, cSize);
					stmt.setInt(5, cID);
					stmt.executeUpdate();
					stmt.close();
				} catch(SQLException e) {
					throw new Error(e.getMessage());
				}
			} else
				throw new Error("No database opened");
		} else
			throw new Error("No DBMS selected in preferences");
	}
	
	public static ColumnDesc readMetadata(ColumnDesc cdRest,
			String tName, String tAlias, String tRef, boolean addTime)
			throws Error {
				
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				// returnCD is a dummy head so appending needs no empty-list case; only
				// returnCD.getNext() is returned.
				ColumnDesc returnCD = new ColumnDesc();
				ColumnDesc cdi = returnCD;
				try {
					String cName;
					
					// create query for metadata scheme
					String query = "select column_name, data_type, column_length"
						+ ", column_id from table_view_schemes "
						+ "where table_name = ? "
						+ "order by column_id";
					PreparedStatement stmt = con.prepareStatement(query);
					stmt.setString(1, tName);
					
					// execute query
					ResultSet rs = stmt.executeQuery();

					// get result
					while(rs.next()) {
						cName = rs.getString("column_name");
						// With addTime false the vts_timeDB and vte_timeDB columns are skipped;
						// when they are kept they are marked as timestamps. For columns
						// vts_timeDB, vte_timeDB, a with addTime false, the result is a followed
						// by cdRest.
						if(!addTime && (cName.equals("vts_timeDB")
							|| cName.equals("vte_timeDB")))
							continue;
						cdi.setNext(new ColumnDesc());
						cdi = cdi.getNext();
						cdi.setTable(tName);
						cdi.setAlias(tAlias);
						cdi.setAliasRef(tRef);
						cdi.setColumn(rs.getString("column_name"));
						cdi.setColRef(cdi.getColumn());
						cdi.setType(Constants.getResultType(rs.getString("data_type")));
						cdi.setTypeLength(rs.getInt("column_length"));
						if(cName.equals("vts_timeDB") || cName.equals("vte_timeDB"))
							cdi.setIsTimestamp();
					}
				
					// clean up
					rs.close();
					stmt.close();

				} catch(SQLException e) {
					throw new Error(e.getMessage());
				}
				// The caller's list is attached after this table's columns; if the table has no
				// rows in the scheme, the result is just cdRest.
				cdi.setNext(cdRest);
				return returnCD.getNext();
			} else
				throw new Error("No database opened");
		} else {
			// predefined table including all columns
			ColumnDesc begin = new ColumnDesc(tName, tAlias, tRef, "i",
				10, -1);
			begin.setNext(cdRest);
			ColumnDesc comment = new ColumnDesc(tName, tAlias, tRef, "c",
				11, 15);
			comment.setNext(begin);
			ColumnDesc end = new ColumnDesc(tName, tAlias, tRef, "vte_timeDB",
				10, -1, true);
			end.setNext(comment);
			ColumnDesc start = new ColumnDesc(tName, tAlias, tRef, "vts_timeDB",
				10, -1, true);
			start.setNext(end);
			return start;
		}				
	}

	/**
	 * Registers a table in table_types with its type code and time type, the values checkExists
	 * reads back.
	 */
	public static void addTable(String tName, int tType, String tTime) throws Error {
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				try {
					PreparedStatement stmt = con.prepareStatement(
						"insert into table_types values (?, ?, ?)");
					stmt.setString(1, tName);
					stmt.setInt(2, tType);
					stmt.setString(3, tTime);
					stmt.executeUpdate();
					stmt.close();
				} catch(SQLException e) {
					throw new Error(e.getMessage());
					}
			} else
				throw new Error("No database opened");
		} else
			throw new Error("No DBMS selected in preferences");
	}

	/**
	 * Stores the view's query text under its name so getView can return it later.
	 */
	public static void addView(String vName, String q) throws Error {
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				try {
					PreparedStatement stmt = con.prepareStatement(
						"insert into views values (?, ?)");
					stmt.setString(1, vName);
					stmt.setString(2, q);
					stmt.executeUpdate();
					stmt.close();
				} catch(SQLException e) {
					throw new Error(e.getMessage());
					}
			} else
				throw new Error("No database opened");
		} else
			throw new Error("No DBMS selected in preferences");
	}

	public static String getView(String vName) throws Error {
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				try {
					PreparedStatement stmt = con.prepareStatement("select query from views "
						+ "where name = ?");
					stmt.setString(1, vName);
					ResultSet rs = stmt.executeQuery();
					rs.next();
					String q = rs.getString("query");
					stmt.close();
					return q;
				} catch(SQLException e) {
					throw new Error(e.getMessage());
					}
			} else
				throw new Error("No database opened");
		} else
			throw new Error("No DBMS selected in preferences");
	}

	public static void deleteView(String vName) throws Error {
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				try {
					PreparedStatement stmt = con.prepareStatement("delete from views " +
						"where name = ?");
					stmt.setString(1, vName);
					stmt.executeUpdate();
					stmt.close();
				} catch(SQLException e) {
					throw new Error(e.getMessage());
					}
			} else
				throw new Error("No database opened");
		} else
			throw new Error("No DBMS selected in preferences");
	}

	public static void deleteTable(String tName) throws Error {
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				try {
					PreparedStatement stmt = con.prepareStatement("delete from table_types " +
						"where table_name = ?");
					stmt.setString(1, tName);
					stmt.executeUpdate();
					stmt.close();
					// Removes the column-scheme rows after the table_types row, dropping
					// everything addTable and saveMetadata stored for the name.
					stmt = con.prepareStatement("delete from table_view_schemes " +
						"where table_name = ?");
					stmt.setString(1, tName);
					stmt.executeUpdate();
					stmt.close();
				} catch(SQLException e) {
					throw new Error(e.getMessage());
					}
			} else
				throw new Error("No database opened");
		} else
			throw new Error("No DBMS selected in preferences");
	}

	public static TableDesc checkExists(String tName) throws Error {
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				try {
					PreparedStatement stmt = con.prepareStatement("select table_type, " +
						"time_type from table_types " +
						"where table_name = ?");
					stmt.setString(1, tName);
					ResultSet rs = stmt.executeQuery();
					// Returns a TableDesc for the first matching row, or null when the name is not
					// registered.
					while(rs.next()) {
						int type = rs.getInt("table_type");
						String time = rs.getString("time_type");
						rs.close();
						stmt.close();
						return new TableDesc(tName, time, type);
					}
					rs.close();
					stmt.close();
					return null;
				} catch(SQLException e) {
					throw new Error(e.getMessage());
					}
			} else
				throw new Error("No database opened");
		} else
			return new TableDesc(tName, "validtime", 0);
	}

	public static String execQuery(String q, ColumnDesc selectedCD) throws Error {		
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				try(Statement stmt = con.createStatement()) {
					ResultSet rs = stmt.executeQuery(q);
					ResultSetMetaData md = rs.getMetaData();
					int sz = md.getColumnCount();

					// maxLength[] holds the maximum field lengths for output formatting
					int [] maxLength;
					maxLength = new int[sz];

					OutputRow head = new OutputRow();
					OutputRow current = head;
					
					// selectedCD stores types
					int i = 1;
					ColumnDesc cdi = selectedCD;
					// Starting widths come from the column names, halved for type 10. The walk
					// stops at whichever runs out first, the result columns or the selectedCD
					// list, and any width not set stays 0.
					while ( (i <= sz) && (cdi != null)) {
						if(cdi.getType() == 10)
							maxLength[i-1] = cdi.getColumn().length() / 2;
						else
							maxLength[i-1] = cdi.getColumn().length();
						i++;
						cdi = cdi.getNext();
					}

					// values of the current result row
					String values[];
				
					// move through result set row by row
					while (rs.next()) {
						values = new String [sz];
						i = 1;
						// walk the columns of the result row
						cdi = selectedCD;
						// A value longer than the current width raises it: a column named "price"
						// starts at 5, and a value "12345678" raises it to 8.
						while((i <= sz) && (cdi != null)) {							
							// special treatment of date/times
							if(cdi.getType() == 9 ||
								cdi.getType() == 10)
									values[i-1] = Calendar.toDate(rs.getString(i));
							else if(cdi.getType() == 8) // special treatment of spans
								values[i-1] = Calendar.toSpan(rs.getString(i));
							else
								values[i-1] = rs.getString(i);
							// An SQL NULL stays null and counts as length 0.
							int length = (values[i-1] == null) ? 0 : values[i-1].length();
							if(length > maxLength[i-1])
								maxLength[i-1] = length;
								
							// move to next values
							i++;
							cdi = cdi.getNext();
							System.out.print(".");
						}

						// insert OutputRow into linked list
						current.next = new OutputRow();
						current = current.next;
						// Rows are appended after the dummy head; head.next is null when the query
						// returned no rows.
						current.value = values;
					}

					// clean up
					rs.close();
				
					// call generateOutput
					return OutputRow.generateOutput(maxLength, head.next, selectedCD);
					
				} catch(SQLException e) {
					// Error.getMsg builds the message from the SQLException.
					throw new Error(Error.getMsg(e));
				}	
			} else
				throw new Error("No database opened");
		} else {
			// Offline the query is only printed and an empty result string is returned.
			System.out.println(q);
			return "";
		}
	}

	public static String execStmt(String s) throws Error {
		if(!getDBMS().equals("None")) {
			if(checkOpenDB()) {
				try(Statement stmt = con.createStatement()) {
					// Returns the update count as text; offline "0" is returned after printing the
					// statement.
					String returnValue = Integer.toString(stmt.executeUpdate(s));
					System.out.print(".");
					return returnValue;
				} catch(SQLException e) {
					throw new Error(Error.getMsg(e));
				}
			} else
				throw new Error("No database opened");
		} else {
			System.out.println(s);
			return "0";
		}			
	}

}
