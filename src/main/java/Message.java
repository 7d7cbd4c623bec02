/*
 * Builds a fixed layout of a read-only text area above an OK button, measured as a 400 by 160
 * content area. addNotify then grows the window by its insets and moves each component by the same
 * offsets, and setVisible centres the dialog on its owner. Its window and action listeners pass
 * their events to handlers that dispose the dialog, which ends the modal wait in the caller.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;

/**
 * Modal dialog that shows a text with an OK button; OK or the close box disposes it.
 */
public class Message extends Dialog {
    public Message(Frame parent, String title, String text) {
        super(parent, true);
        // With no layout manager, each setBounds below is a final position measured from the
        // content corner, before addNotify adds the insets.
        setLayout(null);
        setVisible(false);
        setSize(400,160);
        setBackground(Color.lightGray);
        // With only a vertical scrollbar, AWT wraps long lines. The rows and columns give only a
        // preferred size, which setBounds replaces.
        textArea = new java.awt.TextArea(text, 4, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
        textArea.setEditable(false);
        textArea.setBounds(10,10,380,100);
        add(textArea);
        okButton = new java.awt.Button();
        okButton.setLabel("OK");
        okButton.setBounds(160,125,79,22);
        add(okButton);
        setTitle(title);
        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        okButton.addActionListener(lSymAction);
    }

    /**
     * The size is read before super.addNotify and the window is grown by the insets afterwards,
     * once only.
     */
    public void addNotify() {
        // The insets are known only once super.addNotify has made the native peer.
        Dimension size = getSize();
        super.addNotify();
        if (fComponentsAdjusted)
            return;
        setSize(insets().left + insets().right + size.width,
                insets().top + insets().bottom + size.height);
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(insets().left, insets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    /**
     * Centers the dialog on its parent each time it is shown.
     */
    public void setVisible(boolean b) {
        if (b) {
            // getParent is the Frame given to the constructor. A 500 by 300 owner at (100,100) and
            // a 400 by 160 dialog give (150,170).
            Rectangle r1 = getParent().getBounds();
            Rectangle r2 = getBounds();
            setLocation(r1.x + (r1.width - r2.width) / 2, r1.y + (r1.height - r2.height) / 2);
        }
        super.setVisible(b);
    }

    /**
     * addNotify can run again after dispose, and each run would grow the window once more, so this
     * flag is set after the first.
     */
    boolean fComponentsAdjusted = false;

    class SymWindow extends java.awt.event.WindowAdapter {
        public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            // Only closing this dialog itself disposes it.
            if (object == Message.this)
                Message_WindowClosing(event);
        }
    }

    void Message_WindowClosing(java.awt.event.WindowEvent event) {
        dispose();
    }

    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == okButton)
                okButton_Clicked(event);
        }
    }

    void okButton_Clicked(java.awt.event.ActionEvent event) {
        // dispose releases the peer, so the caller's modal setVisible(true) returns.
        dispose();
    }

    java.awt.Button okButton;
    java.awt.TextArea textArea;
}
