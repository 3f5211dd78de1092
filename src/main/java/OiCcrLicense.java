/*
 * Shows a modal, fixed-size license dialog and reports whether the user accepted it. The
 * constructor builds the layout: a description label on top, the license text in a scroll box in
 * the centre, and Accept and Decline buttons below. The license text is the four text arguments
 * joined in order and shown read-only with word wrapping. doModal sizes, centres and shows the
 * dialog, then returns the choice that the button handler stored: 1 for Accept, 0 for Decline.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import oracle.ewt.button.PushButton;
import oracle.ewt.lwAWT.BufferedDialog;
import oracle.ewt.lwAWT.LWContainer;
import oracle.ewt.lwAWT.lwText.LWTextArea;
import oracle.ewt.multiLineLabel.MultiLineLabel;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.scrolling.scrollBox.ScrollBox;
import oracle.ewt.textWrapper.WordWrapper;
import oracle.ewt.util.WindowUtils;
import oracle.sysman.oii.oiif.oiifm.OiifmMnemonicOps;

public class OiCcrLicense extends BufferedDialog implements ActionListener, WindowListener {

    /**
     * Result read by doModal once the dialog is hidden; closing the window leaves it unchanged, so
     * it stays 0 unless an earlier Accept set it.
     */
    private int m_buttonPressed;
    private LWContainer acceptPanel;
    private static final String DEFAULT_TITLE = "License";
    /**
     * All three size getters return this 600x400 value, so pack and the layout managers treat the
     * dialog as fixed at that size.
     */
    private Dimension m_prefSize;
    private Frame m_frame;
    private MultiLineLabel cs_description;
    private ScrollBox teditScrollBox;
    private String cs_licensePath = "";
    private String s_licenseTxt1;
    private String s_licenseTxt2;
    private String s_licenseTxt3;
    private String s_licenseTxt4;
    private PushButton b_acceptButton = OiCustLibUtils.mkButton("&Accept");
    private PushButton b_decline = OiCustLibUtils.mkButton("&Decline");
    private boolean b_accept = false;
    private static final int INSETS = 10;

    public OiCcrLicense(Frame parent, String cs_licensePath, String cs_description, String title, String cs_acceptText, String cs_declineText, String s_licenseTxt1, String s_licenseTxt2, String s_licenseTxt3, String s_licenseTxt4) {

        super(parent, title, true);
        setLayout(new BorderLayout());

        m_frame = parent;
        m_prefSize = new Dimension(600, 400);
        setBackground(Color.lightGray);

        this.cs_description = OiCustLibUtils.mkMllLabel(cs_description);
        this.cs_licensePath = cs_licensePath;
        this.s_licenseTxt1 = s_licenseTxt1;
        this.s_licenseTxt2 = s_licenseTxt2;
        this.s_licenseTxt3 = s_licenseTxt3;
        this.s_licenseTxt4 = s_licenseTxt4;

        // Create panels for accept dialog
        LWContainer acceptPanel = new LWContainer();
        acceptPanel.setLayout(new BorderLayout());
        acceptPanel.setBorderPainter(new FixedBorderPainter(INSETS, INSETS, INSETS, INSETS));
        add(acceptPanel, BorderLayout.CENTER);
        acceptPanel.add(this.cs_description, BorderLayout.NORTH);
        // Must run before the next line, because it is what creates teditScrollBox; without it a
        // null component would be added.
        setLicense();
        acceptPanel.add(teditScrollBox, BorderLayout.CENTER);

        LWContainer buttonPanel = new LWContainer();
        // With the row count fixed at 1, GridLayout derives the column count from the components
        // added, so the two buttons share one row with a 10-pixel gap.
        buttonPanel.setLayout(new GridLayout(1, 4, INSETS, 1));
        acceptPanel.add(buttonPanel, BorderLayout.SOUTH);

        b_acceptButton.setLabel(cs_acceptText);
        b_acceptButton.setLeftmost(true);
        b_decline.setLabel(cs_declineText);
        b_decline.setRightmost(true);
        buttonPanel.add(b_acceptButton);
        buttonPanel.add(b_decline);

        b_acceptButton.addActionListener(this);
        b_decline.addActionListener(this);
        OiifmMnemonicOps.processMnemonic(acceptPanel);

        // Decline takes the initial keyboard focus, so pressing the default key does not accept by
        // accident.
        b_decline.requestFocusInWindow();

        addWindowListener(this);
        this.validate();

    }

    /**
     * Reuses the text area already inside the scroll box if one exists, so calling it again
     * replaces the text in place instead of building a second view.
     */
    private void setLicense() {
        LWTextArea textArea = null;
        if (teditScrollBox != null) {
            textArea = (LWTextArea) teditScrollBox.getContent();
        } else {
            textArea = new LWTextArea();
        }

        StringBuffer database = null;
        database = new StringBuffer();
        // A null part is appended by StringBuffer as the text "null", and no separator is
        // inserted, so each part must carry its own line breaks.
        database.append(s_licenseTxt1);
        database.append(s_licenseTxt2);
        database.append(s_licenseTxt3);
        database.append(s_licenseTxt4);
        
        textArea.setText(database.toString());
        textArea.setEditable(false);
        // Not focusable, so Tab moves between the two buttons only.
        textArea.setFocusable(false);
        textArea.setTextWrapper(WordWrapper.getTextWrapper());

        if (teditScrollBox == null) {
            teditScrollBox = new ScrollBox(textArea, 0, 1);
        }
    }

    /**
     * Any source other than the Accept button counts as Decline; either way the dialog is hidden
     * first, which lets doModal's blocking show return.
     */
    public void actionPerformed(ActionEvent act) {
        if (act.getSource() == b_acceptButton) {
            setVisible(false);
            m_buttonPressed = 1;
        } else {
            setVisible(false);
            m_buttonPressed = 0;
        }
    }

    public int doModal() {
        pack();
        WindowUtils.centerWindow(this, m_frame);
        m_frame.requestFocus();

        Toolkit.getDefaultToolkit().beep();
        // Because the dialog was created modal, this call does not return until a button or the
        // window close hides the dialog, and only then is the stored choice read.
        setVisible(true);
        return m_buttonPressed;
    }

    public Dimension getPreferredSize() {
        return m_prefSize;
    }

    public Dimension getMaximumSize() {
        return m_prefSize;
    }

    public Dimension getMinimumSize() {
        return m_prefSize;
    }

    public void windowActivated(WindowEvent windowEvent) {
    }

    public void windowClosed(WindowEvent windowEvent) {
    }

    /**
     * Hides without setting m_buttonPressed, so closing the window reports whatever value was last
     * stored.
     */
    public void windowClosing(WindowEvent windowEvent) {
        setVisible(false);
    }

    public void windowDeactivated(WindowEvent windowEvent) {
    }

    public void windowDeiconified(WindowEvent windowEvent) {
    }

    public void windowIconified(WindowEvent windowEvent) {
    }

    public void windowOpened(WindowEvent windowEvent) {
    }
}
