/*
 * Builds a fixed-size about box: a panel with no layout manager holds centered labels and an OK
 * button at absolute pixel positions, and the dialog closes through dispose either from that
 * button or from the window's close control. Before showing, setVisible centers the dialog over
 * its parent. When the native peer is created, addNotify enlarges the dialog by its insets and
 * shifts its direct children by the top-left inset, but only once. Two listener classes route
 * events back: SymAction forwards button clicks to okButton_Clicked and SymWindow forwards closing
 * to AboutDialog_WindowClosing.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AboutDialog extends Dialog {

	Panel AboutPanel;
	Label TimeDB;
	Label version;
	Label date;
	Label TimeConsult;
	Label name;
	Label year;
	Label http;
	Button okButton;
	
	/**
	 * Guards addNotify so the inset adjustment runs only once; without it each later addNotify
	 * would grow the size and offsets again.
	 */
	boolean fComponentsAdjusted = false;

	public AboutDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setLayout(null);
		// Calls the overriding setVisible with false, so its centering branch is skipped.
		setVisible(false);
		setSize(250,300);
		setBackground(Color.lightGray);
		AboutPanel = new Panel();
		AboutPanel.setLayout(null);
		// The panel fills the whole 250x300 area; addNotify later moves it by the top-left inset
		// so its content clears the window border.
		AboutPanel.setBounds(0,0,250,300);
		add(AboutPanel);
		TimeDB = new Label("TimeDB 2.0", Label.CENTER);
		// Each label is 166 pixels wide at x=42, which centers it in the 250-pixel panel: 42 + 166
		// + 42 = 250.
		TimeDB.setBounds(42,30,166,21);
		TimeDB.setFont(new Font("Dialog", Font.BOLD, 20));
		AboutPanel.add(TimeDB);
		version = new Label("Beta 1", Label.CENTER);
		version.setBounds(42,60,166,21);
		version.setFont(new Font("Dialog", Font.PLAIN, 16));
		AboutPanel.add(version);
		date = new Label("December 22, 1998", Label.CENTER);
		date.setBounds(42,90,166,21);
		date.setFont(new Font("Dialog",Font.PLAIN, 12));
		AboutPanel.add(date);
		TimeConsult = new Label("Acme Software", Label.CENTER);
		TimeConsult.setBounds(42,124,166,21);
		AboutPanel.add(TimeConsult);
		name = new Label("\u00a9 Max Muster", Label.CENTER);
		name.setBounds(42,145,166,21);
		AboutPanel.add(name);
		year = new Label("Copyright 1996-1999", Label.CENTER);
		year.setBounds(42,176,166,21);
		AboutPanel.add(year);
		http = new Label("www.vendor.example", Label.CENTER);
		http.setBounds(42,197,166,21);
		AboutPanel.add(http);
		okButton = new Button();
		okButton.setLabel("OK");
		// The button is centered the same way: 92 + 66 + 92 = 250.
		okButton.setBounds(92,254,66,27);
		AboutPanel.add(okButton);
		setTitle("AboutDialog");

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
	}

	public AboutDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}

	/**
	 * Shows or hides the component depending on the boolean flag b.
	 * @param b  if true, show the component; otherwise, hide the component.
	 */
	public void setVisible(boolean b) {
		if (b) {
			// Centers on the parent's bounds: with a parent at (100,100) sized 800x600 and this
			// dialog 250x300, x = 100 + (800-250)/2 = 375 and y = 100 + (600-300)/2 = 250.
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
				bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}
	
	public void addNotify() {
		super.addNotify();
		if(fComponentsAdjusted) return;
		// Insets are read after super.addNotify because the peer supplies them. For example,
		// insets of left 4, right 4, top 23 and bottom 4 turn 250x300 into 258x327, so the
		// original 250x300 client area stays usable.
		setSize(insets().left + insets().right + getSize().width, insets().top + insets().bottom + getSize().height);
		 Component components[] = getComponents();
		for(int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			// Each direct child, here the single panel, is moved by the left and top inset so it
			// starts inside the border.
			p.translate(insets().left, insets().top);
			components[i].setLocation(p);
		}

		fComponentsAdjusted = true;
	}
	
	void AboutDialog_WindowClosing(WindowEvent event) {
		dispose();
	}
	
	void okButton_Clicked(ActionEvent event) {
		dispose();
	}
	
	class SymAction implements ActionListener {
		/**
		 * Compares the event source so that only okButton leads to dispose.
		 */
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == okButton)
				okButton_Clicked(event);
		}
	}
	
	static class SymWindow extends WindowAdapter {
		/**
		 * Static, so it keeps its own reference to the dialog it forwards to and acts only on
		 * events whose source is that dialog.
		 */
		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == owner)
				owner.AboutDialog_WindowClosing(event);
		}
		
		SymWindow(AboutDialog adaptee) {
			owner = adaptee;
		}
		
		private AboutDialog owner;
	}
}
