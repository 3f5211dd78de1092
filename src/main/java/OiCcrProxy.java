/*
 * Modal dialog where a user turns a proxy on or off, enters host, port and optional credentials,
 * tests connectivity, and writes the result back into the Properties it was built from. The
 * constructor reads labels, messages and stored values from those Properties through getValues,
 * builds the layout, then registers this object as item, action and window listener.
 * itemStateChanged enables or clears the inputs as the checkbox changes. actionPerformed runs
 * testProxy for Test and OK, and OK saves through setProperties and hides only while testFailed is
 * false; doModal shows the dialog and returns the same Properties object.
 */
import HTTPClient.HTTPConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Properties;

import oracle.ewt.button.PushButton;
import oracle.ewt.layout.GroupBoxContainer;
import oracle.ewt.lwAWT.BufferedDialog;
import oracle.ewt.lwAWT.LWCheckbox;
import oracle.ewt.lwAWT.LWContainer;
import oracle.ewt.lwAWT.LWLabel;
import oracle.ewt.lwAWT.lwText.LWTextField;
import oracle.ewt.lwAWT.lwText.NumberTextField;
import oracle.ewt.multiLineLabel.MultiLineLabel;
import oracle.ewt.util.WindowUtils;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OuiTestComms;

public class OiCcrProxy
        extends BufferedDialog
        implements
        ItemListener,
        ActionListener,
        WindowListener
{
    private boolean testFailed = false;
    private static final String DEFAULT_TITLE = "Proxy";
    private static final String DIALOG_NAME = "OiCcrProxy";
    private GridBagLayout gridBag = new GridBagLayout();
    private GridBagConstraints gbc = new GridBagConstraints();
    /**
     * Static, like the other failure messages and both error titles, so a setter call changes the
     * text for every instance of the dialog, not just this one.
     */
    private static String cs_failureMsg = "The . Reason={0}";
    private static String cs_serverfailureMsg = "";
    private static String cs_portfailureMsg = "The connection can not be established to Oracle Configuration Manager. Reason={0}"; 
    private static String errorTitle = "Connectivity Error";
    private static String default_errorTitle = "Error";    
    private String cs_successTitle = "Test ";
    private String cs_successMsg = "Connectivity successfully.";
    private String cs_proxyNull = "You .";
    private String cs_proxyPortNull = "If Enable Proxy checkbox is selected, then Port cannot be null.";
    private String cs_proxyServer_and_PortNull = "If Enable Proxy checkbox is selected, then Proxy Server and Port cannot be null.";
    private MultiLineLabel cs_dialogProxy = OiCustLibUtils
            .mkMllLabel("Oracle Configuration Manager Connection Settings");
    private LWCheckbox b_useProxy = OiCustLibUtils.mkCb("&Enable Connection", false);
    private MultiLineLabel cs_proxyDescription = OiCustLibUtils
            .mkMllLabel("The following inputs enable Oracle Configuration Manager to communicate with Central Service via Internet.");
    private LWTextField s_proxyServer = new LWTextField();
    private LWTextField s_proxyPort = new NumberTextField();
    private LWTextField s_proxyUser = new LWTextField();
    private LWTextField s_proxyPassword = new MyLWPasswordText();
    /**
     * getb_useAuthentication overwrites this on every call, so a value set here or through
     * setb_useAuthentication is not what the getter reports.
     */
    private Boolean b_useAuthentication = new Boolean("FALSE");
    /**
     * Replaced only by a non-blank value passed to setcs_proxyTimeout; testProxy does not read it.
     */
    private String proxyTimeout = "10000";
    
    private LWLabel proxyServerLbl = OiCustLibUtils.mkLabel("Proxy Ser&ver:", s_proxyServer);
    private LWLabel proxyPortLbl = OiCustLibUtils.mkLabel("P&ort:", s_proxyPort);
    private LWLabel proxyUserLbl = OiCustLibUtils.mkLabel("Proxy Use&rname:", s_proxyUser);
    private LWLabel proxyPswdLbl = OiCustLibUtils.mkLabel("Pass&word:", s_proxyPassword);
    private MultiLineLabel proxyAdditionalHelp = OiCustLibUtils
            .mkMllLabel("Leave username and password blank if your Proxy server requires no authentication.");
    /**
     * Static tooltip text; setcs_proxyTip updates it and the button together, and the constructor
     * applies it again so the default shows when no tip property is given.
     */
    private static String proxyTip = "Tests connectivity ";
    private PushButton proxyTest = OiCustLibUtils.mkButton("&Test ");
    private Frame m_frame;
    private Dimension m_prefSize;
    /**
     * The caller's object: read in the constructor, written by setProperties on a successful OK,
     * and returned by doModal.
     */
    Properties fieldProperties;
    private PushButton okButton = OiCustLibUtils.mkButton("O");
    private PushButton cancelButton = OiCustLibUtils.mkButton("C");
    private static final int INSETS = 10;
    /**
     * Kept when the home system property is unset or blank, because sets_oracleHome ignores such
     * input.
     */
    private String s_oracleHome = "oracleHome";

    public String getcs_failureMsg()
    {
        return cs_failureMsg;
    }
     
    public void setcs_failureMsg(String failureMsg)
    {
        // Null or all-blank input keeps the current text; the same guard appears in most text
        // setters below, so a missing property key leaves the default in place.
        if(failureMsg != null && failureMsg.trim().length() > 0)
        cs_failureMsg = failureMsg;
    }
     
    public String getcs_serverfailureMsg()
    {
        return cs_serverfailureMsg;
    }
     
    public void setcs_serverfailureMsg(String serverfailureMsg)
    {
        if(serverfailureMsg != null && serverfailureMsg.trim().length() > 0)
        cs_serverfailureMsg = serverfailureMsg;
    }

    public String getcs_portfailureMsg()
    {
        return cs_portfailureMsg;
    }
     
    public void setcs_portfailureMsg(String portfailureMsg)
    {
        if(portfailureMsg != null && portfailureMsg.trim().length() > 0)
        cs_portfailureMsg = portfailureMsg;
    }


    
    public String getcs_errorTitle()
    {
        return errorTitle;
     }

    public void setcs_errorTitle(String title)
    {
        if(title != null && title.trim().length() > 0)
            errorTitle = title;
    }
 
 public String get_default_errorTitle()
    {
    return default_errorTitle;
    }
     
     
    public String getcs_successTitle()
    {
        return cs_successTitle;
    }


    public void setcs_successTitle(String title)
    {
        if(title!=null && title.trim().length()>0)
        cs_successTitle = title;
    }

    public String getcs_proxyNull()
    {
        return cs_proxyNull;
    }
     

    public void setcs_proxyNull(String nullValue)
    {
        if(nullValue!=null && nullValue.trim().length()> 0)
            cs_proxyNull = nullValue;
    }

    public String getcs_proxyPortNull()
    {
        return cs_proxyPortNull;
    }
    public String getcs_proxyServer_and_PortNull()
    {
        return cs_proxyServer_and_PortNull;
    }

    public String getcs_successMsg()
    {
        return cs_successMsg;
    }

    public void setcs_successMsg(String msg)
    {
        if (msg != null && msg.trim().length() > 0)
            cs_successMsg = msg;
     }

    public String getcs_dialogProxy()
    {
        return cs_dialogProxy.getText();
    }

    public void setcs_dialogProxy(String proxy)
    {
        if (proxy != null && proxy.trim().length() > 0)
            cs_dialogProxy.setText(proxy);
        // The title font is applied even when the given text is rejected and the old text stays.
        cs_dialogProxy.setFont(OiCustLibUtils.font_title);
    }

    public Boolean getb_useProxy()
    {
        // setProperties turns this into "true" or "false" through string concatenation.
        return new Boolean(b_useProxy.getState());
    }

    public void setb_useProxy(Boolean b)
    {
        // The constructor calls this twice, once from getValues before this dialog listens to the
        // checkbox and once after it does.
        b_useProxy.setState(b.booleanValue());
        OiCustLibUtils.fire(b_useProxy);
    }

    public String getcs_useProxy()
    {
        return b_useProxy.getLabel();
    }

    public void setcs_useProxy(String s)
    {
        if (s != null && s.trim().length() > 0)
            OiCustLibUtils.setText(b_useProxy, s);
    }

    public String getcs_proxyDescription()
    {
        return cs_proxyDescription.getText();
    }

    public void setcs_proxyDescription(String s)
    {
        if (s != null && s.trim().length() > 0)
            cs_proxyDescription.setText(s);
    }

    public void sets_proxyServer(String s)
    {
        if (s != null && s.trim().length() > 0)
            s_proxyServer.setText(s);
    }

    public String gets_proxyServer()
    {
        return s_proxyServer.getText();
    }

    public void sets_proxyPort(String s)
    {
        if (s != null && s.trim().length() > 0)
            s_proxyPort.setText(s);
    }

    public String gets_proxyPort()
    {
        return s_proxyPort.getText();
    }

    public void sets_proxyUser(String s)
    {
        if (s != null && s.trim().length() > 0)
            s_proxyUser.setText(s);
    }

    public String gets_proxyUser()
    {
        return s_proxyUser.getText();
    }

    public void sets_proxyPassword(String s)
    {
        if (s != null && s.trim().length() > 0)
            s_proxyPassword.setText(s);
    }

    public String gets_proxyPassword()
    {
        return s_proxyPassword.getText();
    }
    
    
    public Boolean getb_useAuthentication()
    {
        // Recomputed on each call from the username alone: any non-empty text, even only spaces,
        // gives TRUE, while an empty username gives FALSE whatever the password holds.
        b_useAuthentication = Boolean.FALSE;
        if (gets_proxyUser().length() > 0 )
        {
            b_useAuthentication = Boolean.TRUE;
        }
        return b_useAuthentication;
    }

    public void setb_useAuthentication(Boolean b_useAuthentication)
    {
        this.b_useAuthentication = b_useAuthentication;
     }

    public void setcs_proxyTimeout(String proxyTimeout)
    {
        if (proxyTimeout != null && proxyTimeout.trim().length() > 0)
            this.proxyTimeout = proxyTimeout;
    }

    public String getcs_proxyTimeout()
    {
        return this.proxyTimeout;
    }
    
    public void setcs_proxyServerPrompt(String s)
    {
        OiCustLibUtils.setText(proxyServerLbl, s);
    }

    public String getcs_proxyServerPrompt()
    {
        return proxyServerLbl.getText();
    }

    public void setcs_proxyPortPrompt(String s)
    {
        OiCustLibUtils.setText(proxyPortLbl, s);
    }

    public String getcs_proxyPortPrompt()
    {    
        return proxyPortLbl.getText();
    }

    public void setcs_proxyUserPrompt(String s)
    {
        OiCustLibUtils.setText(proxyUserLbl, s);
    }

    public String getcs_proxyUserPrompt()
    {
        return proxyUserLbl.getText();
    }

    public void setcs_proxyPasswordPrompt(String s)
    {
        OiCustLibUtils.setText(proxyPswdLbl, s);
    }

    public String getcs_proxyPasswordPrompt()
    {
        return proxyPswdLbl.getText();
    }

    public String getcs_proxyAdditionalHelp()
    {
        return proxyAdditionalHelp.getText();
    }
     
    public void setcs_proxyAdditionalHelp(String s)
    {
        if (s != null && s.trim().length() > 0)
            proxyAdditionalHelp.setText(s);
    }

    public void setcs_proxyTip(String s)
    {
        if (s != null && s.trim().length() > 0)
            {
            // Tooltip and static field change together, so getcs_proxyTip matches what the button
            // shows.
            proxyTest.setToolTipValue(s);  
            proxyTip = s;
        }
    }

    public String getcs_proxyTip()
    {
        return proxyTip;
    }

    public void setcs_proxyTest(String s)
    {
        OiCustLibUtils.setText(proxyTest, s);
    }

    public String getcs_proxyTest()
    {
        return proxyTest.getLabel();
    }

    public void setcs_ok(String s)
    {
        OiCustLibUtils.setText(okButton, s);
    }

    public String getcs_ok()
    {
        return okButton.getLabel();
    }

    public void setcs_cancel(String s)
    {
        OiCustLibUtils.setText(cancelButton, s);
    }

    public String getcs_cancel()
    {
        return cancelButton.getLabel();
    }

    public OiCcrProxy(
            Frame frame,
            Properties properties)
    {
        // getProperty returns null for a missing cs_dialogProxy key, and the dialog is then built
        // with a null title.
        super(frame, properties.getProperty("cs_dialogProxy"), true);
        this.fieldProperties = properties;
        // Runs before the layout and listeners exist, so labels and field texts are in place when
        // the panels are assembled.
        getValues(properties);
        setLayout(new BorderLayout());
        LWContainer panel = createProxyPanel();
        m_frame = frame;
        // Returned by all three size getters, so pack settles on 600 by 400.
        m_prefSize = new Dimension(600, 400);
        setBackground(Color.lightGray);
        LWContainer mainContainer = new LWContainer();
        mainContainer.setLayout(new BorderLayout());
        add(mainContainer, BorderLayout.CENTER);
        LWContainer proxyPanel = new LWContainer();
        proxyPanel.setLayout(new BorderLayout());
        proxyPanel.add(cs_dialogProxy, BorderLayout.NORTH);
        proxyPanel.add(panel, BorderLayout.CENTER);
        LWContainer buttonPanel = new LWContainer();
        buttonPanel.setLayout(new BorderLayout());
        LWContainer buttonContainer = new LWContainer();
        // One row of four equal cells with a horizontal gap of INSETS (10): Test, an empty spacer,
        // OK and Cancel.
        buttonContainer.setLayout(new GridLayout(1, 4, INSETS, 1));

        proxyTest.setRightmost(true);
        proxyTest.setLeftmost(true);
        buttonContainer.add(proxyTest);
        // Empty cell that separates Test from OK and Cancel.
        buttonContainer.add(new LWContainer());

        okButton.setLeftmost(true);
        buttonContainer.add(okButton);
        okButton.addActionListener(this);//To test the username and password

        cancelButton.setRightmost(true);
        buttonContainer.add(cancelButton);
        cancelButton.addActionListener(this);

        buttonPanel.add(buttonContainer, BorderLayout.SOUTH);

        mainContainer.add(proxyPanel, BorderLayout.CENTER);
        mainContainer.add(buttonPanel, BorderLayout.SOUTH);

        b_useProxy.addItemListener(this);
        // new Boolean(String) is true only for "true" in any letter case; a missing key, "yes" or
        // "1" all give false.
        setb_useProxy(new Boolean(fieldProperties.getProperty("b_useProxy")));
        proxyTest.addActionListener(this);
        proxyTest.setToolTipValue(proxyTip);

        b_useProxy.requestFocusInWindow();
        addWindowListener(this);
    }

    private LWContainer createProxyPanel()
    {
        // One GridBagLayout serves both containers; AWT's GridBagLayout keeps constraints per
        // component, so sharing it works, and the single gbc is handed to addComponent for every
        // placement.
        LWContainer panel = new LWContainer(gridBag);
        LWContainer container = new LWContainer(gridBag);

        GroupBoxContainer groupBox = new GroupBoxContainer(b_useProxy, container);
        // The group box pairs the checkbox with the field grid and is the only child of the
        // returned panel.
        OiCustLibUtils.addComponent(groupBox, panel, gridBag, gbc,
                GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 0, 1, 0,
                1, 1.0, 1.0, new Insets(20, 0, 0, 20));
        OiCustLibUtils.addComponent(cs_proxyDescription, container, gridBag,
                gbc, GridBagConstraints.BOTH,
                GridBagConstraints.EAST, 0, 0, 0, 1, 1.0, 1.0, new Insets(0,
                        INSETS, INSETS / 2, INSETS / 2));
        OiCustLibUtils.addComponent(proxyServerLbl, container, gridBag, gbc,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 0, 1,
                1, 1, 1.0, 1.0, new Insets(0, INSETS, INSETS / 2, INSETS / 2));
        OiCustLibUtils.addComponent(s_proxyServer, container, gridBag, gbc,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1, 1,
                1, 1, 1.0, 1.0, new Insets(0, INSETS, INSETS / 2, INSETS / 2));
        // The -1 and 0 passed beside the port label and field equal GridBagConstraints.RELATIVE
        // and REMAINDER; the password pair uses the same values so both end their rows.
        OiCustLibUtils.addComponent(proxyPortLbl, container, gridBag, gbc,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 3, 1,
                -1, 1, 1.0, 1.0, new Insets(0, INSETS, INSETS / 2, INSETS / 2));
        OiCustLibUtils.addComponent(s_proxyPort, container, gridBag, gbc,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 4, 1,
                0, 1, 1.0, 1.0, new Insets(0, INSETS, INSETS / 2, INSETS / 2));
        OiCustLibUtils.addComponent(proxyUserLbl, container, gridBag, gbc,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 0, 2,
                1, 1, 1.0, 1.0, new Insets(0, INSETS, INSETS / 2, INSETS / 2));
        OiCustLibUtils.addComponent(s_proxyUser, container, gridBag, gbc,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1, 2,
                1, 1, 1.0, 1.0, new Insets(0, INSETS, INSETS / 2, INSETS / 2));
        OiCustLibUtils.addComponent(proxyPswdLbl, container, gridBag, gbc,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 3, 2,
                -1, 1, 1.0, 1.0, new Insets(0, INSETS, INSETS / 2, INSETS / 2));
        OiCustLibUtils
                .addComponent(s_proxyPassword, container, gridBag, gbc,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 4, 2,
                        0, 1, 1.0, 1.0, new Insets(0, INSETS, INSETS / 2,
                                INSETS / 2));
        // Spans the rest of the row and passes 2.0 for the second weight where other rows pass
        // 1.0.
        OiCustLibUtils.addComponent(proxyAdditionalHelp, container, gridBag,
                gbc, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.EAST, 0, 3, GridBagConstraints.REMAINDER, 1,
                1.0, 2.0, new Insets(0, INSETS, INSETS / 2, INSETS / 2));

        return panel;
    }
    
    /**
     * testFailed is true when the last check found a problem, and then OK keeps the dialog open.
     * Ticking the box sets it true until a test passes. Unticking sets it false, so OK then saves
     * and closes.
     */
    public void itemStateChanged(ItemEvent e)
    {
        // Computed before the source check; only events from b_useProxy change anything.
        boolean flag = e.getStateChange() == ItemEvent.SELECTED;
        if (e.getSource() == b_useProxy)
        {
            s_proxyServer.setEnabled(flag);
            s_proxyPort.setEnabled(flag);
            s_proxyUser.setEnabled(flag);
            s_proxyPassword.setEnabled(flag);
            if (!flag)
            {
                // Unticking discards typed values, so an OK afterwards saves empty host, port,
                // user and password.
                s_proxyServer.setText("");
                s_proxyPort.setText("");
                s_proxyUser.setText("");
                s_proxyPassword.setText("");
                setb_useAuthentication(Boolean.FALSE);
            }
            if (flag)
            {
                if(gets_proxyPort().trim().length() == 0)
                    {
                    // The default applies only to a blank port: an existing "8080" stays, while
                    // empty text becomes "80".
                    s_proxyPort.setText("80");
                }
                    s_proxyServer.requestFocusInWindow();
            }
            testFailed = flag;
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();
        if (obj == proxyTest)
        {
            testProxy();
          // Runs only on the Test path, with whatever home path is stored, including the
          // "oracleHome" default when none was ever set; the OK path skips it.
          FakeCertificate.removeDirs(new File(gets_oracleHome()));
        }
        else
            if (obj == okButton)
        {
                // The Boolean returned is unboxed for the test.
                if(getb_useProxy())
                    {
                // With the proxy ticked, OK reruns the full test, so the user sees its success or
                // error message before the dialog closes or stays open.
                testProxy();
                }
                // With the proxy unticked no test runs, and testFailed holds whatever the last
                // itemStateChanged or test left there.
                if(!testFailed)
                {
                setProperties();
                setVisible(false);
            }
        }
        else 
        {
                // Any other source, in practice Cancel, hides without calling setProperties, so
                // the caller's Properties stay unchanged.
                setVisible(false);
            }
    }
     
    /**
     * Outcome is reported through testFailed: true on a validation or network failure, false after
     * the success message.
     */
    private void testProxy()
    {
        // The "" default means an unset property comes back as an empty string in the finally
        // block rather than staying unset.
        String prevOh = System.getProperty("ORACLE_HOME", "");
        Properties  props = new Properties();
        testFailed = false;
        if (getb_useProxy())
        {

        // Checks trimmed text, so a server of "  " counts as missing; the port is checked the same
        // way.
        if(gets_proxyServer().trim().length()==0 || gets_proxyPort().trim().length()==0)
        {
            OiCustLibUtils.showErrorMessage(get_default_errorTitle(),
                    getcs_proxyNull());
            testFailed = true;
                    // Returns before the home property is touched, so nothing needs restoring
                    // here.
                    return;
        }
            if (gets_proxyServer().length() > 0 && gets_proxyPort().length() > 0)
            {
                props.setProperty("http.proxyHost", gets_proxyServer());
                props.setProperty("http.proxyPort", gets_proxyPort());
                // setProxyServer is called on the class, so the proxy applies to HTTPConnection as
                // a whole, not only this test; a port text of "8080" parses to 8080.
                HTTPConnection.setProxyServer(props.getProperty("http.proxyHost"), Integer.parseInt(props.getProperty("http.proxyPort")));
            // Credentials go into props only when the username is non-empty; props is the only
            // input testConnect receives from this dialog.
            if (getb_useAuthentication())
                {
                   props.setProperty("http.proxyUser", gets_proxyUser());
                   props.setProperty("http.proxyPassword", gets_proxyPassword());
                }
            }
        }
         else
        {
            // Unticked, props carries no proxy keys and the class-wide proxy is replaced by a
            // blank host and port 0.
            HTTPConnection.setProxyServer(" ", 0);
        }
        // If the property is null or blank, sets_oracleHome ignores it and the previously stored
        // path is used.
        sets_oracleHome(System.getProperty("ORACLE_HOME"));
        System.setProperty("ORACLE_HOME", gets_oracleHome());
        try
        {
            // call the test connectivity 
            OuiTestComms.testConnect(props);
        } 
        catch (NetworkException ne)
        {
            // The formatted exception chain is passed as the single argument filled into the
            // failure template's {0}.
            OiCustLibUtils.showErrorMessage(getcs_errorTitle(), OiCustLibUtils.getMessage(getcs_failureMsg(),
                        new String[]
                        { OuiTestComms.formatExceptionChain(ne).toString() }));
                testFailed = true;
                // The finally block still runs before this return, restoring the home property.
                return;
            } 
        finally
        {
            // Restores the captured value on success and on NetworkException alike.
            System.setProperty("ORACLE_HOME", prevOh);    
        }
        // Reached only when testConnect returns without a NetworkException; testFailed stays
        // false.
        OiCustLibUtils.showSuccessMessage(getcs_successTitle(),getcs_successMsg());
    }

    public void sets_oracleHome(String s)
    {
         // Stores the result of FakeCertificate.mkOracleHome for the given text, not the text
         // itself.
         if (s != null && s.trim().length() > 0)
         {
            s_oracleHome = new FakeCertificate().mkOracleHome(s);
        }
    }

    public String gets_oracleHome()
    {
         return s_oracleHome;
    }

    private void getValues(Properties properties)
    {
        // Several keys differ from the field names: proxyHost fills the server field and
        // cs_proxyTestTip the tooltip. Prompt setters and the two Boolean setters receive values
        // unfiltered, unlike the guarded text setters.
        setcs_ok(properties.getProperty("cs_ok"));
        setcs_cancel(properties.getProperty("cs_cancel"));
        setcs_proxyTest(properties.getProperty("cs_proxyTest"));
        setcs_proxyTip(properties.getProperty("cs_proxyTestTip"));
        setcs_dialogProxy(properties.getProperty("cs_dialogProxy"));
        // Boolean.valueOf returns false for a null or non-"true" value; the checkbox listener is
        // not registered yet when this runs.
        setb_useProxy(Boolean.valueOf(properties.getProperty("b_useProxy")));
        setcs_useProxy(properties.getProperty("cs_useProxy"));
        setcs_proxyPortPrompt(properties
                .getProperty("cs_proxyPortPrompt"));
        sets_proxyUser(properties.getProperty("proxyUser"));
        setcs_proxyUserPrompt(properties.getProperty("cs_proxyUserPrompt"));
        // Only stored; getb_useAuthentication recomputes the flag from the username anyway.
        setb_useAuthentication(new Boolean(properties.getProperty("b_useAuthentication")));
        setcs_proxyAdditionalHelp(properties
                .getProperty("cs_proxyAdditionalHelp"));
        setcs_successMsg(properties.getProperty("proxySuccessMsg"));

        setcs_failureMsg(properties.getProperty("cs_error_Connectivity"));
        setcs_proxyNull(properties.getProperty("cs_error_empty"));
        setcs_proxyServerPrompt(properties.getProperty("cs_proxyServerPrompt"));            
        setcs_proxyTimeout(properties.getProperty("cs_proxyTimeout"));
        setcs_proxyPasswordPrompt(properties.getProperty("cs_proxyPasswordPrompt"));
        sets_proxyServer(properties.getProperty("proxyHost"));
        sets_proxyPassword(properties.getProperty("proxyPassword"));
        setcs_proxyDescription(properties.getProperty("proxyDescription"));
        sets_proxyPort(properties.getProperty("proxyPort"));
        setcs_successTitle(properties.getProperty("cs_proxySuccessTitle"));
    }

    private void setProperties()
    {
        // Writes raw field text under the same keys getValues reads, so a later dialog built from
        // these Properties shows the saved values.
        fieldProperties.setProperty("b_useProxy", getb_useProxy() + "");
        fieldProperties.setProperty("proxyHost", gets_proxyServer());
        fieldProperties.setProperty("proxyPort", gets_proxyPort());
        fieldProperties.setProperty("proxyUser", gets_proxyUser());
        fieldProperties.setProperty("proxyPassword", gets_proxyPassword());
        // Saved flag comes from the username, not from any value loaded earlier.
        fieldProperties.setProperty("b_useAuthentication", getb_useAuthentication()+"");
     }

    public Properties doModal()
    {
        // Sizes the dialog to the fixed 600 by 400 preferred size before centring it on the owner
        // frame.
        pack();
        WindowUtils.centerWindow(this, m_frame);
        m_frame.requestFocus();
        Toolkit.getDefaultToolkit().beep();
        // The dialog is built with the modal flag true, so doModal relies on this call returning
        // only after OK, Cancel or window closing hides it.
        setVisible(true);

        // The caller gets back its own object, changed only if OK passed the check.
        return fieldProperties;
    }

    public Dimension getPreferredSize()
    {
        // Fixed size; the minimum and maximum getters below return the same object.
        return m_prefSize;
    }

    public Dimension getMaximumSize()
    {
        return m_prefSize;
    }

    public Dimension getMinimumSize()
    {
        return m_prefSize;
    }

    public void windowClosing(WindowEvent event)
    {
        // Closing the window acts like Cancel: it hides without saving.
        setVisible(false);
    }

    public void windowActivated(WindowEvent event)
    {
    }

    public void windowDeactivated(WindowEvent event)
    {
    }

    public void windowIconified(WindowEvent event)
    {
    }

    public void windowDeiconified(WindowEvent event)
    {
    }

    public void windowOpened(WindowEvent event)
    {
    }

    public void windowClosed(WindowEvent event)
    {
    }
}
