/*
 * AWT frame for editing the application settings: the application directory, the JDBC driver, the
 * JDBC URL and the DBMS choice. The constructor fills the controls from the AccessDB getters. Save
 * passes the field contents to AccessDB.writePrefs, shows a Message warning if that fails, and
 * then closes the frame. Quit closes the frame without writing anything. Clicking the read-only
 * directory field opens a folder chooser, and a chosen directory goes into AccessDB right away,
 * before Save is pressed. addNotify pads the window by its insets once.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;

public class Preferences extends Frame {
    
    public Preferences()
    {
	//{{INIT_CONTROLS
	setLayout(null);
	setVisible(false);
	setSize(620,300);
	PrefPanel = new Panel();
	PrefPanel.setLayout(null);
	PrefPanel.setBounds(0,0,620,300);
	add(PrefPanel);
	panel1 = new Panel();
	panel1.setLayout(null);
	panel1.setBounds(165,265,279,21);
	PrefPanel.add(panel1);
	Quit = new Button();
	Quit.setLabel("Quit");
	Quit.setBounds(219,0,60,20);
	panel1.add(Quit);
	Save = new Button();
	Save.setLabel("Save");
	Save.setBounds(0,1,60,20);
	panel1.add(Save);
	appDir = new TextField();
	// The directory can't be typed in; it changes only through the file dialog opened by
	// appDir_MousePressed.
	appDir.setEditable(false);
	appDir.setBounds(150,12,450,25);
	appDir.setBackground(Color.lightGray);
	PrefPanel.add(appDir);
	appDir.setCursor(new Cursor(Cursor.HAND_CURSOR));
	DBMSSelect = new Choice();
        // These labels are the values that get stored, because Save writes getSelectedItem and the
        // constructor selects the stored value by exact label.
        DBMSSelect.addItem("None");
	DBMSSelect.addItem("Oracle");
	DBMSSelect.addItem("Cloudscape's JBMS");
	DBMSSelect.addItem("Sybase");
	PrefPanel.add(DBMSSelect);
	DBMSSelect.setBounds(150,130,450,80);
	PrefLabel = new Label("Application Dir :");
	PrefLabel.setBounds(20,10,130,30);
	PrefPanel.add(PrefLabel);
	DBMS = new Label("DBMS :");
	DBMS.setBounds(20,130,130,30);
	PrefPanel.add(DBMS);
	JDBCDriver = new TextField();
	JDBCDriver.setBounds(150,50,450,25);
	JDBCDriver.setFont(new Font("Dialog", Font.PLAIN, 12));
	JDBCDriver.setBackground(Color.white);
	PrefPanel.add(JDBCDriver);
	JDBCLabel = new Label("JDBC Driver :");
	JDBCLabel.setBounds(20,50,130,30);
	PrefPanel.add(JDBCLabel);
	URLLabel = new Label("JDBC URL :");
	URLLabel.setBounds(20,90,130,30);
	PrefPanel.add(URLLabel);
	url = new TextField();
	url.setBounds(150,90,450,25);
	url.setFont(new Font("Dialog", Font.PLAIN, 12));
	url.setBackground(Color.white);
	PrefPanel.add(url);
	//}}

	//{{REGISTER_LISTENERS
	setTitle("Preferences");
	setResizable(false);

	String dir = AccessDB.getDir();
	String dbms = AccessDB.getDBMS();
	String driver = AccessDB.getDriver();
	String jdbc_url = AccessDB.getURL();
	
	appDir.setText(dir);
	// Selects by label text, so a stored DBMS name must match one of the four labels exactly to be
	// shown.
	DBMSSelect.select(dbms);
	JDBCDriver.setText(driver);
	url.setText(jdbc_url);

	addWindowListener(new SymWindow(this));
	// SymMouse is static and receives the frame so that it can reach appDir.
	SymMouse aSymMouse = new SymMouse(this);
	appDir.addMouseListener(aSymMouse);
	SymItem lSymItem = new SymItem();
	DBMSSelect.addItemListener(lSymItem);
	SymAction lSymAction = new SymAction();
	Save.addActionListener(lSymAction);
	Quit.addActionListener(lSymAction);
	//}}
    }

    static class SymWindow extends java.awt.event.WindowAdapter
    {
	private Preferences owner;

	public void windowClosing(java.awt.event.WindowEvent event)
	{
	    Object object = event.getSource();
	    if (object == owner )
		owner.Preferences_WindowClosing(event);
	}

	SymWindow(Preferences p) {
	    owner = p;
	}
    }

    boolean fComponentsAdjusted = false;

    /**
     * public addNotify method
     */
    public void addNotify()
    {
	// Record the size of the window prior to calling parents addNotify.
	Dimension size = getSize();

	// The peer must exist before insets are reliable, so the size is captured first and the
	// padding comes after.
	super.addNotify();

	// The guard makes sure the components are shifted only once.
	if (fComponentsAdjusted)
	    return;

	// Adjust components according to the insets
	setSize(insets().left + insets().right + size.width, insets().top + insets().bottom + size.height);
	Component components[] = getComponents();
	for (int i = 0; i < components.length; i++)
	{
	    // Each component moves by the top-left inset; with insets 4 and 23, appDir moves from
	    // (150,12) to (154,35).
	    Point p = components[i].getLocation();
	    p.translate(insets().left, insets().top);
	    components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    /**
     * Creates the frame with the given title.
     */
    public Preferences(String sTitle)
    {
	this();
	setTitle(sTitle);
    }

    /**
     * Shows or hides the component depending on the boolean flag b.
     * @param b  if true, show the component; otherwise, hide the component.
     * @see java.awt.Component#isVisible
     */
    public void setVisible(boolean b)
    {
	// The frame is always placed at screen position (50,50) when shown.
	if (b)
	    setLocation(50, 50);
	super.setVisible(b);
    }

    void Preferences_WindowClosing(java.awt.event.WindowEvent event)
    {
	setVisible(false);
    }

    //{{DECLARE_CONTROLS
    java.awt.Panel PrefPanel;
    java.awt.Panel panel1;
    java.awt.Button Quit;
    java.awt.Button Save;
    java.awt.TextField appDir;
    java.awt.Choice DBMSSelect;
    java.awt.Label PrefLabel;
    java.awt.Label DBMS;
    java.awt.TextField JDBCDriver;
    java.awt.Label JDBCLabel;
    java.awt.Label URLLabel;
    java.awt.TextField url;
    //}}

    class SymItem implements java.awt.event.ItemListener
    {
	public void itemStateChanged(java.awt.event.ItemEvent event)
	{
	    Object object = event.getSource();
	    // DBMSSelect is the only control registered with this listener.
	    if (object == DBMSSelect)
		DBMSSelect_ItemStateChanged(event);
	}
    }

    void DBMSSelect_ItemStateChanged(java.awt.event.ItemEvent event)
    {
    }

    void Save_ActionPerformed(java.awt.event.ActionEvent event)
    {
	String dir = appDir.getText();
	String dbms =  DBMSSelect.getSelectedItem();
	String driver = JDBCDriver.getText();
	String jdbc_url = url.getText();
	
	// writePrefs returns false on failure. The warning path is built by joining dir and "prefs"
	// with no separator, so a dir of "/app/" gives "/app/prefs".
	boolean ok = AccessDB.writePrefs(dir, dbms, driver, jdbc_url);
	if (!ok) {
	    Message err = new Message(this, "WARNING", "Could not write file " + dir + "prefs");
	    err.setVisible(true);
	}

	// The frame closes whether or not the write succeeded.
	setVisible(false);
	dispose();
    }

    void Quit_ActionPerformed(java.awt.event.ActionEvent event)
    {
	setVisible(false);
	dispose();
    }

    class SymAction implements java.awt.event.ActionListener
    {
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
	    Object object = event.getSource();
	    // Save and Quit share one listener, and the event source selects the action.
	    if (object == Save)
		Save_ActionPerformed(event);
	    else if (object == Quit)
		Quit_ActionPerformed(event);
	}
    }

    static class SymMouse extends java.awt.event.MouseAdapter
    {
	private Preferences owner;

	public void mousePressed(java.awt.event.MouseEvent event)
	{
	    Object object = event.getSource();
	    // Only presses on the directory field are forwarded.
	    if (object == owner.appDir)
		owner.appDir_MousePressed(event);
	}

	SymMouse(Preferences p) {
	    owner = p;
	}
    }

    void appDir_MousePressed(java.awt.event.MouseEvent event)
    {
	String dir = AccessDB.getDir();
	// Starts the chooser in the directory AccessDB currently holds, not in the text of the field.
	FileDialog fd = new FileDialog(this, "Select Application Folder", FileDialog.LOAD);
	fd.setDirectory(dir);
	// A FileDialog is modal, so this call blocks until the user picks a file or cancels.
	fd.setVisible(true);
	fd.setVisible(false);
	dir = fd.getDirectory();
	// A null directory leaves both AccessDB and the field unchanged.
	if (dir != null) {
	    // Updates AccessDB at once, so the new directory stays in effect even if the user then
	    // presses Quit.
	    AccessDB.setDir(dir);
	    appDir.setText(dir);
	}
    }
}
