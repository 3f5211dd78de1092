/*
 * Builds an installer wizard panel that gathers registration details: an enable checkbox, a CSI
 * number, a Metalink user name and a country picked from a list read out of a resource file.
 * Checking the box opens a modal license dialog unless acceptance is already recorded, and a
 * decline unchecks it again. Key and focus events on the two text fields decide whether the Test
 * Registration button is enabled. The Connection Settings button passes the proxy values to a
 * proxy dialog as a Properties object and reads the edited values back. Test Registration points
 * HTTPConnection at that proxy, sets ORACLE_HOME for the duration of an OuiTestComms.testRegister
 * call, and then shows a success or error message. makeLibProps writes every display string and
 * entered value out through OiCustLibUtils.
 */
import HTTPClient.HTTPConnection;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

import oracle.ewt.button.PushButton;
import oracle.ewt.comboBox.ComboBox;
import oracle.ewt.layout.GroupBoxContainer;
import oracle.ewt.lwAWT.BufferedFrame;
import oracle.ewt.lwAWT.LWCheckbox;
import oracle.ewt.lwAWT.LWContainer;
import oracle.ewt.lwAWT.LWLabel;
import oracle.ewt.lwAWT.lwText.LWTextField;
import oracle.ewt.multiLineLabel.MultiLineLabel;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.netmgr.OuiTestComms;
import oracle.sysman.oii.oiic.OiicInstallSession;
import oracle.sysman.oii.oiic.OiicSessionInterfaceManager;
import oracle.sysman.oii.oiif.oiifm.OiifmCursorUtil;
import oracle.sysman.oii.oiif.oiifp.OiifpWizPanel;

/**
 * Panel and its own listener. UI components hold the live values, and plain fields hold the
 * strings passed on to the license and proxy dialogs. Most string setters ignore null or blank
 * input, so those defaults survive empty configuration values.
 */
public class OiCcrCsi extends OiifpWizPanel
	implements ItemListener, ActionListener, FocusListener {

  /**
   * Static, so it is shared by every instance. When true, itemStateChanged skips the license
   * dialog. At the end of each itemStateChanged it is reset from the checkbox, so it stays true
   * only while registration remains checked after acceptance, or after setb_useRegistration(TRUE).
   */
  private static boolean isAccept = false;
  private static final String DEFAULT_TITLE = "Registration";

  private static final String DIALOG_NAME = "OiCcrCsi";

  /**
   * This one GridBagLayout is installed on mainPanel and on both containers built in
   * createCsiPanel. gbc is a single constraints object reused for every addComponent call, with
   * its values taken from that call's arguments.
   */
  private GridBagLayout gridBag = new GridBagLayout();
  private GridBagConstraints gbc = new GridBagConstraints();

  // Display Strings
  private static String cs_failureMsg = "The connection to Oracle Configuration Manager could not be established. Reason={0}";
  private String cs_description = "The use of an Oracle Configuration Manager is predicated on acceptance of the constitues an acceptance of this agreement.";
  private String cs_licensePath = "";
  /**
   * Also static and shared by all instances, unlike the success title and message below.
   */
  private static String errorTitle = "Registration Error";
  private String cs_successTitle = "Test Registration";
  private String cs_successMsg = "Registration Test have been completed successfully.";

  /**
   * Its item events enable or disable the entry fields and trigger the license dialog. Its checked
   * state is also required before the Test button can be enabled.
   */
  private LWCheckbox b_useRegistration  = OiCustLibUtils.mkCb("&Enable ", false);
  private MultiLineLabel cs_connectionHelp = OiCustLibUtils.mkMllLabel("&Enable Oracle Configuration Manager");
  private MultiLineLabel cs_registrationDescription = OiCustLibUtils.mkMllLabel("Oracle Configuration Manager allows you to associate your configuration information with your Metalink account. When you log your service request with Oracle, you will be able to link your request with the pre-collected configuration data in this ORACLE_HOME.");
  private LWTextField csiTxt    = new LWTextField();
  private LWLabel csiPrompt     = OiCustLibUtils.mkLabel("Customer Identification N&umber (CSI):", csiTxt);
  private ComboBox countryCode  = new ComboBox(false);
  /**
   * Replaced by sets_countryName once loadCountries has selected a default. geti_countryCode never
   * reads this field, because it recomputes the number from the current selection.
   */
  private String i_countryCode = "840";

  private LWLabel countryCodePrompt  = OiCustLibUtils.mkLabel("&Country Code:", countryCode);
  private LWTextField metaLinkTxt  = new LWTextField();
  private LWLabel metaLinkPrompt  = OiCustLibUtils.mkLabel("&Metalink Account Username:", metaLinkTxt);
  private MultiLineLabel crudentialsHelp = OiCustLibUtils.mkMllLabel("verify your information, press \"Test Registration\" button.");
  /**
   * Kept as a string and exported by makeLibProps under cs_registrationTimeout.
   */
  private String registrationTimeout = "10000";

  private PushButton connectionSet = OiCustLibUtils.mkButton("&Connection Settings");
  private PushButton registrationTest = OiCustLibUtils.mkButton("&Test Registration");
  private static String registrationTip  = "Tests registration via Internet to the Oracle Configuration Manager repository.";

  private MultiLineLabel registrationHelp = OiCustLibUtils.mkMllLabel("If Registration is disabled, or proper parameters are not known, the Oracle Configuration Manager will be installed, but not configured. Please follow the instructions in Release Notes to complete the installation at a later time, if required.");

  // Display Strings
  private String cs_proxyDescription = "";
  private String cs_dialogProxy = "";
  private String s_proxyServer = "";
  private String s_proxyPort = "";
  private String s_proxyUser = "";
  private String s_proxyPassword = "";
  /**
   * Handed to the proxy dialog under the key cs_proxyTimeout.
   */
  private String proxyTimeout = "10000";
  private String proxyServerLbl = "Proxy Ser&ver:";
  private String proxyPortLbl = "P&ort:";
  private String proxyUserLbl = "Proxy Use&rname:";
  private String proxyPswdLbl = "Pass&word:";
  private String proxyAdditionalHelp = "Leave username and password blank if your Proxy server requires no authentication.";
  private String cs_ok = "ok";
  private String cs_cancel = "cancel";
  /**
   * Filled with labels and current values before each proxy dialog, then replaced by the
   * Properties object that the dialog's doModal returns.
   */
  private Properties proxyProperties = new Properties();
  /**
   * codes maps each displayed country name to its code, and codeNumbers maps that code to its
   * number. loadCountries fills both, and the country getters chain them.
   */
  private Properties codes = new Properties();
  private Properties codeNumbers = new Properties();

  /**
   * Both the CSI field and the Metalink field must hold at least this many characters before Test
   * Registration can be enabled.
   */
  private static final int MIN_FIELD_LENGTH = 2;

  /**
   * Set from the proxy dialog's result in actionPerformed. testRegistration reads it to decide
   * whether to configure a proxy.
   */
  private Boolean b_useProxy = new Boolean(Boolean.FALSE.booleanValue());
  private Boolean b_useAuthentication = new Boolean(Boolean.FALSE.booleanValue());

  private String cs_proxyErrorTitle = "";
  private String cs_error_Connectivity = "";
  private String cs_proxyServerMsg = "";
  private String cs_proxyPortMsg = "";
  private String cs_proxySuccessTitle = "";
  private String cs_proxySuccessMsg = "";
  private String cs_error_empty = "";
  private String cs_proxyTest = "";
  private String cs_proxyTestTip = "";
  private String cs_useProxy = "Enable";

  /**
   * Changed only through sets_oracleHome, which stores the result of FakeCertificate.mkOracleHome
   * rather than the raw argument.
   */
  private String s_oracleHome = "oracleHome";

  /**
   * Outcome of the most recent license dialog: false after a decline, true after an accept.
   * makeLibProps exports it as b_acceptLicense.
   */
  private boolean b_accept = false;
  private String cs_dialogLicense = "License";
  private String licenseTxt1 = "licenseTxt1";
  private String licenseTxt2 = "licenseTxt2";
  private String licenseTxt3 = "licenseTxt3";
  private String licenseTxt4 = "licenseTxt4";
  private String cs_accept = "Accept";
  private String cs_decline = "Decline";

  // ----------------------------------------------
  // Properties


public String getcs_failureMsg() {
  return cs_failureMsg;
}

/**
 * Null or whitespace-only input is ignored, so for example "  " keeps the current message. Because
 * the field is static, the change reaches all instances.
 */
public void setcs_failureMsg(String value) {
  if ( value != null && value.trim().length() > 0) {
    cs_failureMsg = value;
  }
}

public String getcs_description() {
  return cs_description;
}

public void setcs_description(String value) {
  if ( value != null && value.trim().length() > 0) {
    cs_description = value;
  }
}

public String getcs_licensePath() {
  return cs_licensePath;
}

public void setcs_licensePath(String value) {
  if ( value != null && value.trim().length() > 0) {
    cs_licensePath = value;
  }
}

public String getcs_errorTitle() {
  return errorTitle;
}

public void setcs_errorTitle(String value) {
  if ( value != null && value.trim().length() > 0) {
    errorTitle = value;
  }
}

public String getcs_successTitle() {
  return cs_successTitle;
}

public void setcs_successTitle(String value) {
  if ( value != null && value.trim().length() > 0) {
    cs_successTitle = value;
  }
}

public String getcs_successMsg() {
  return cs_successMsg;
}

public void setcs_successMsg(String value) {
  if ( value != null && value.trim().length() > 0) {
    cs_successMsg = value;
  }
}

  public String getcs_dialogTitle() {
    // The title text is held by the superclass, and this property only forwards to it.
    return super.getTitleLabel();
  }

  public void setcs_dialogTitle(String value) {
    if (value != null && value.trim().length() > 0) {
      super.setTitleLabel(value);
    }
  }


public Boolean getb_useRegistration() {
  // Wraps the live checkbox state in a new Boolean on each call.
  return new Boolean(b_useRegistration.getState());
}

/**
 * value must be non-null. isAccept is set before fire, so if fire leads into itemStateChanged, a
 * programmatic enable does not open the license dialog.
 */
public void setb_useRegistration(Boolean value) {
  b_useRegistration.setState(value.booleanValue());
  isAccept = value.booleanValue();
  OiCustLibUtils.fire(b_useRegistration);
}

public String getcs_csiEnableRegistration() {
  return b_useRegistration.getLabel();
}

public void setcs_csiEnableRegistration( String value) {
  if ( value != null && value.trim().length() > 0) {
    // The label goes through OiCustLibUtils.setText rather than the checkbox directly, as the
    // other mnemonic-bearing labels here do.
    OiCustLibUtils.setText(b_useRegistration, value);
  }
}

public String getcs_connectionHelp() {
  return cs_connectionHelp.getText();
}

public void setcs_connectionHelp( String value) {
  if ( value != null && value.trim().length() > 0) {
    cs_connectionHelp.setText(value);
  }
  // The small font is applied even when the new text is ignored.
  cs_connectionHelp.setFont(OiCustLibUtils.font_little);
}

public String getcs_registrationDescription() {
  return cs_registrationDescription.getText();
}

public void setcs_registrationDescription( String value) {
  if ( value != null && value.trim().length() > 0) {
    cs_registrationDescription.setText(value);
  }
}

public void sets_csiTxt(String value) {
  if ( value != null && value.trim().length() > 0) {
    csiTxt.setText(value);
  }
}

public String gets_csiTxt() {
  return  csiTxt.getText();
}

public void setcs_csiPrompt(String value) {
  // Unlike most setters, this passes any value, including null or blank, straight to
  // OiCustLibUtils.setText.
  OiCustLibUtils.setText(csiPrompt, value);
}

public String getcs_csiPrompt() {
  return csiPrompt.getText();
}


public void sets_countryName(String value) {
  // Selects the name, then chains the two maps to store the number. For example, if loadCountries
  // read "XX=123/Some Name", selecting "Some Name" gives code "XX" and stores "123" in
  // i_countryCode.
  countryCode.select(value);
  seti_countryCode(codeNumbers.getProperty(codes.getProperty(countryCode.getSelectedItem())));
}

public String gets_countryName() {
  return countryCode.getSelectedItem();
}

public String gets_countryCode() {
  // Returns the code, not the number, for the selected name.
  return codes.getProperty(countryCode.getSelectedItem());
}

public void seti_countryCode(String value) {
  i_countryCode = value;
}

public String geti_countryCode() {
  // Recomputed from the current selection on every call, so it follows the combo box even after
  // user changes that never pass through seti_countryCode.
  return codeNumbers.getProperty(codes.getProperty(countryCode.getSelectedItem()));
}

public void setcs_countryCodePrompt(String value) {
  OiCustLibUtils.setText(countryCodePrompt, value);
}

public String getcs_countryCodePrompt() {
  return countryCodePrompt.getText();
}

public void sets_metaLinkTxt(String value) {
  if ( value != null && value.trim().length() > 0) {
    metaLinkTxt.setText(value);
    // Re-evaluates the Test button, so a value supplied here can enable it without any key or
    // focus event.
    setRegistrationState();
  }
}

public String gets_metaLinkTxt() {
  return metaLinkTxt.getText();
}

public void setcs_metaLinkPrompt(String value) {
  OiCustLibUtils.setText(metaLinkPrompt, value);
}

public String getcs_metaLinkPrompt() {
  return metaLinkPrompt.getText();
}

public void setcs_crudentialsHelp(String value) {
  if ( value != null && value.trim().length() > 0) {
    crudentialsHelp.setText(value);
    // Here the font changes only when the text is accepted, unlike setcs_connectionHelp and
    // setcs_registrationHelp.
    crudentialsHelp.setFont(OiCustLibUtils.font_little);
  }
}

public String getcs_crudentialsHelp() {
  return crudentialsHelp.getText();
}

public void setcs_registrationTimeout(String value) {
  if ( value != null && value.trim().length() > 0) {
    registrationTimeout = value;
  }
}

public String getcs_registrationTimeout() {
  return registrationTimeout;
}

public void setcs_connectionSettings(String value) {
  OiCustLibUtils.setText(connectionSet, value);
}

public String getcs_connectionSettings() {
  return connectionSet.getLabel();
}

public void setcs_registrationTest(String value) {
  OiCustLibUtils.setText(registrationTest, value);
}

public String getcs_registrationTest() {
  return registrationTest.getLabel();
}

public void setcs_registrationTip(String value) {
  if ( value != null && value.trim().length() > 0) {
    registrationTip = value;
    // The tooltip is refreshed at once, because createCsiPanel applied the earlier value when it
    // built the button.
    registrationTest.setToolTipValue(registrationTip);
  }
}

public String getcs_registrationTip() {
  return registrationTip;
}

public String getcs_registrationHelp() {
  return registrationHelp.getText();
}

public void setcs_registrationHelp( String value) {
  if ( value != null && value.trim().length() > 0) {
    registrationHelp.setText(value);
  }
  // The font is applied whether or not the text is replaced.
  registrationHelp.setFont(OiCustLibUtils.font_little);
}

//proxy----------------------


public String getcs_proxyDescription() {
  return cs_proxyDescription;
}

public void setcs_proxyDescription(String value) {
  if ( value != null && value.trim().length() > 0) {
    cs_proxyDescription = value;
  }
}

public String getcs_dialogProxy() {
	return cs_dialogProxy;
}


public void setcs_dialogProxy(String value) {
	if ( value != null && value.trim().length() > 0) {
		cs_dialogProxy = value;
	}
}

public void sets_proxyServer(String value) {
	// Blank values are ignored, so a proxy setting cannot be cleared through these setters.
	// actionPerformed assigns the fields directly from the dialog result instead.
	if ( value != null && value.trim().length() > 0) {
		s_proxyServer = value;
	}
}

public String gets_proxyServer() {
	return s_proxyServer;
}

public void sets_proxyPort(String value) {
	if ( value != null && value.trim().length() > 0) {
		s_proxyPort = value;
	}
}

public String gets_proxyPort() {
	return s_proxyPort;
}

public void sets_proxyUser(String value) {
	if ( value != null && value.trim().length() > 0) {
		s_proxyUser = value;
	}
}

public String gets_proxyUser() {
	return s_proxyUser;
}

public void sets_proxyPassword(String value) {
	if ( value != null && value.trim().length() > 0) {
		s_proxyPassword = value;
	}
}

public String gets_proxyPassword() {
	return s_proxyPassword;
}

public void setcs_proxyTimeout(String value) {
	if ( value != null && value.trim().length() > 0) {
		proxyTimeout = value;
	}
}

public String getcs_proxyTimeout() {
	return proxyTimeout;
}

public void setcs_proxyServerPrompt(String value) {
  // These prompt setters take any value, null included, because the label is only forwarded to the
  // proxy dialog.
  proxyServerLbl = value;
}

public String getcs_proxyServerPrompt() {
  return proxyServerLbl;
}

public void setcs_proxyPortPrompt(String value) {
  proxyPortLbl = value;
}

public String getcs_proxyPortPrompt() {
  return proxyPortLbl;
}

public void setcs_proxyUserPrompt(String value) {
  proxyUserLbl = value;
}

public String getcs_proxyUserPrompt() {
  return proxyUserLbl;
}

public void setcs_proxyPasswordPrompt(String value) {
  proxyPswdLbl = value;
}

public String getcs_proxyPasswordPrompt() {
  return proxyPswdLbl;
}

public String getcs_proxyAdditionalHelp() {
    return proxyAdditionalHelp;
}

public void setcs_proxyAdditionalHelp(String value) {
	if ( value != null && value.trim().length() > 0) {
		proxyAdditionalHelp = value;
	}
}

public String getcs_ok() {
	return cs_ok;
}

public void setcs_ok(String value) {
	if ( value != null && value.trim().length() > 0) {
		cs_ok = value;
	}
}

public String getcs_cancel() {
	return cs_cancel;
}

public void setcs_cancel(String value) {
	if ( value != null && value.trim().length() > 0) {
		cs_cancel = value;
	}
}

  // ----------------------------------------------

  /**
   * Construct the panel.
   */
  public OiCcrCsi(){
    // The superclass receives the default title, and the whole CSI panel then fills mainPanel as
    // one cell that stretches in both directions.
    super(DEFAULT_TITLE);
    mainPanel.setLayout(gridBag);
    OiCustLibUtils.addComponent(createCsiPanel(),
                                mainPanel,
                                gridBag, gbc,
                                GridBagConstraints.BOTH, GridBagConstraints.EAST,
                                0, 0, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, new Insets(0, 0, 5, 5));
  }

  /**
   * The outer panel has two rows. Row 0 is a group box headed by the enable checkbox and wrapping
   * innerPanel, with weighty 0.8. Row 1 is the help text, with weighty 0.2. innerPanel stacks the
   * description, CSI, Metalink, country, two help texts and the buttons in rows 0 to 6.
   */
  private LWContainer createCsiPanel(){

    LWContainer panel = new LWContainer(gridBag);
    LWContainer innerPanel = new LWContainer(gridBag);

    // add connect panel
    OiCustLibUtils.addComponent(new GroupBoxContainer(b_useRegistration,
                                                     innerPanel), panel,
                                gridBag, gbc,
                                GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
                                0, 0, GridBagConstraints.REMAINDER, GridBagConstraints.RELATIVE, 1.0, 0.8, new Insets(0, 0, 0, 0));

    // With weighty 5.0, the description row takes most of innerPanel's spare height, against 1.0
    // or 2.0 for the other rows.
    OiCustLibUtils.addComponent(cs_registrationDescription, innerPanel,
                        gridBag, gbc,
                        GridBagConstraints.BOTH, GridBagConstraints.EAST,
                        0, 0, GridBagConstraints.REMAINDER, 1, 1.0, 5.0, new Insets(0, 10, 5, 5));

    // Each prompt sits in column 0 with RELATIVE width. Its field sits in column 1 with width 0,
    // the value of GridBagConstraints.REMAINDER, so it ends the row.
    OiCustLibUtils.addComponent(csiPrompt, innerPanel,
                        gridBag, gbc,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
                        0, 1, GridBagConstraints.RELATIVE, 1, 1.0, 1.0, new Insets(0, 10, 5, 5));

    OiCustLibUtils.addComponent(csiTxt, innerPanel,
                        gridBag, gbc,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
                        1, 1, 0, 1, 1.0, 1.0, new Insets(0, 10, 5, 5));

    OiCustLibUtils.addComponent(metaLinkPrompt, innerPanel,
                        gridBag, gbc,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
                        0, 2, GridBagConstraints.RELATIVE, 1, 1.0, 1.0, new Insets(0, 10, 5, 5));

    OiCustLibUtils.addComponent(metaLinkTxt, innerPanel,
                        gridBag, gbc,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
                        1, 2, 0, 1, 1.0, 1.0, new Insets(0, 10, 5, 5));

    // Typing in either field, or moving focus into or out of it, re-runs setRegistrationState.
    csiTxt.addKeyListener(this);
    csiTxt.addFocusListener(this);
    metaLinkTxt.addKeyListener(this);
    metaLinkTxt.addFocusListener(this);

    OiCustLibUtils.addComponent(countryCodePrompt, innerPanel,
                        gridBag, gbc,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
                        0, 3, GridBagConstraints.RELATIVE, 1, 1.0, 1.0, new Insets(0, 10, 5, 5));
    // Fills the combo box and preselects the default country before the box is laid out.
    loadCountries(countryCode);
    OiCustLibUtils.addComponent(countryCode, innerPanel,
                        gridBag, gbc,
                        GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
                        1, 3, 0, 1, 1.0, 1.0, new Insets(0, 10, 5, 5));

    // The two help texts span the full row and share extra height at weight 2.0 each.
    OiCustLibUtils.addComponent(crudentialsHelp, innerPanel,
                        gridBag, gbc,
                        GridBagConstraints.BOTH, GridBagConstraints.EAST,
                        0, 4, 0, 1, 1.0, 2.0, new Insets(0, 10, 5, 5));

    OiCustLibUtils.addComponent(cs_connectionHelp, innerPanel,
                     gridBag, gbc,
                     GridBagConstraints.BOTH, GridBagConstraints.EAST,
                     0, 5, 0, 1, 1.0, 2.0, new Insets(0, 10, 5, 0));

    connectionSet.addActionListener(this);

    // Both buttons use fill NONE, so they keep their natural size in row 6.
    OiCustLibUtils.addComponent(connectionSet, innerPanel,
                     gridBag, gbc,
                     GridBagConstraints.NONE, GridBagConstraints.EAST,
                     0, 6, GridBagConstraints.RELATIVE, 1, 1.0, 1.0, new Insets(0, 0, 0, 0));

    registrationTest.addActionListener(this);
    registrationTest.setToolTipValue(registrationTip);

    OiCustLibUtils.addComponent(registrationTest, innerPanel,
                     gridBag, gbc,
                     GridBagConstraints.NONE, GridBagConstraints.EAST,
                     1, 6, 0, 1, 1.0, 1.0, new Insets(0, 0, 0, 0));

    // The listener is registered before fire, so any event that fire raises reaches
    // itemStateChanged. That applies the checkbox's initial unchecked state, which disables the
    // fields and opens no license dialog.
    b_useRegistration.addItemListener(this);
    OiCustLibUtils.fire(b_useRegistration);
    // end connect panel

    // Add help panel.
    OiCustLibUtils.addComponent(registrationHelp, panel,

                          gridBag, gbc,
                          GridBagConstraints.BOTH, GridBagConstraints.EAST,
                          0, 1, 0, 0, 1.0, 0.2, new Insets(0, 0, 0, 0));

    return panel;
  } // end createCsiPanel


  /**
   * Method loads countries with corresponding country codes and numbers into
   * the provided ComboBox. Each line has the form CODE=NUMBER/NAME.
   */
  private void loadCountries(ComboBox box) {

    // Closed in the finally block whether reading succeeds or throws.
    BufferedInputStream codesStream = null;
    String codesStr = null;

    StringBuffer messageBurst = new StringBuffer();
    try {
      // Locale.getDefault() becomes part of the name, for example
      // "resource/country_codes_en_US.properties". When that resource is missing, the unsuffixed
      // file is used instead.
      String propertiesFileName = "resource/country_codes_" + Locale.getDefault() + ".properties";
      URL url = getClass().getResource(propertiesFileName);
      if (url == null) {
        propertiesFileName= "resource/country_codes.properties";
        url = getClass().getResource(propertiesFileName);
      }
      if (url == null) {
        // Only messageBurst records this. codesStr stays null, so the method returns early and the
        // combo box stays empty.
        messageBurst.append("No codes info is available on this platform.");
      } else {
        codesStream = new BufferedInputStream(url.openStream());
        // Reads the whole resource at once. The bytes are then decoded with the platform default
        // charset.
        byte[] vbyte = codesStream.readAllBytes();
        codesStr = new String(vbyte, 0, vbyte.length);
      }
    } catch (IOException e) {
    } finally {
      if (codesStream != null) {
        try {
            codesStream.close();
        } catch (IOException ioe) {}
      }
    }
    // With no country file read there is nothing to list or select.
    if (codesStr == null) {
      return;
    }
    // Each line is expected in the form CODE=NUMBER/NAME.
    String[] list = codesStr.split( "\\n" );
    String defaultCountry = "";

    for (int i=0; i < list.length; i++ ) {
      String[] codesLine = list[i].split( "=" );
      // Any line whose code part contains '#' is skipped, which covers comment lines.
      if (codesLine[0].indexOf("#") < 0) {
      	// Default to United States
      	boolean isDefault = false;
      	// Only the exact code "US" marks the default, and if several lines carry it, the last one
      	// read wins.
      	if (codesLine[0].equals("US")) {
      		isDefault = true;
      	}
      	
	      // After the slash split, [0] is the number and [1] is the display name.
	      String[] countryRec = codesLine[1].split( "\\/" );
	      // Names are cut to 36 characters. A 40-character name loses its last 4, and the
	      // shortened form becomes both the combo item and the key in codes.
	      if (countryRec[1].length() > 36) {
	      	countryRec[1] = countryRec[1].substring(0,36);
	      }
	
	      if (isDefault) {
	        defaultCountry = countryRec[1];
	      }
	
	      // The same name is added to the box and used as the key in codes, so getSelectedItem
	      // lookups find it.
	      box.addItem( countryRec[1] );
	      codes.setProperty(countryRec[1], codesLine[0]);
	      codeNumbers.setProperty(codesLine[0], countryRec[0]);
      }
    }
    // defaultCountry holds the name from the line whose code is "US", so that
    // entry is preselected and its code number stored. If no line has the code "US", the empty
    // string is passed instead.
    sets_countryName(defaultCountry);
  }

  /**
   * Handles itemStateChanged event. It will enable/disable components.
   * @param event ItemEvent
   */
  public void itemStateChanged (ItemEvent event)
  {
    // true only for a SELECTED event. A DESELECTED event disables everything below.
    boolean b_selected = (event.getStateChange() == ItemEvent.SELECTED);
    Object source = event.getSource();
    if (source == b_useRegistration) {
      // The fields and the Connection Settings button follow the checkbox directly. The Test
      // button also needs the length check, so setRegistrationState decides it.
      metaLinkTxt.setEnabled(b_selected);
      csiTxt.setEnabled(b_selected);
      countryCode.setEnabled(b_selected);
      setRegistrationState();
      connectionSet.setEnabled(b_selected);
      if (b_selected) {
        // Focus moves to the CSI field so the user can type straight away after checking the box.
        csiTxt.requestFocusInWindow();
        // The license dialog appears only while no acceptance is recorded in the shared isAccept.
        if (!isAccept ) {
          // activates the license agreement screen.
          OiifmCursorUtil.setCursor(waitCursor, this);
          // A wait cursor is shown while the modal license dialog, parented on the session's main
          // frame, is built and run. The default cursor is restored afterwards.
          OiicInstallSession session = (OiicInstallSession)OiicSessionInterfaceManager.getInterfaceManager().getSession();
          OiCcrLicense ccrLicense = new OiCcrLicense(session.getMainFrame(),
                                          cs_licensePath,
                                          cs_description,
                                          cs_dialogLicense,
                                          cs_accept,
                                          cs_decline,
                                          licenseTxt1,
                                          licenseTxt2,
                                          licenseTxt3,
                                          licenseTxt4);
          // doModal blocks until the dialog closes. A result of 0 is treated as decline and any
          // other value as accept.
          int accept = ccrLicense.doModal();
          OiifmCursorUtil.setCursor(defCursor, this);
          if (source instanceof Component) ((Component)source).requestFocus();
          if (accept == 0) {
          	b_accept = false;
            // A decline unchecks the box and calls fire on it again, leaving registration
            // disabled.
            b_useRegistration.setState(false);
            OiCustLibUtils.fire(b_useRegistration);
          } else {
          	b_accept = true;
          }
        }
      }

      // isAccept copies the final checkbox state. After a decline or an uncheck it is false, so
      // checking the box again shows the license dialog again.
      isAccept = b_useRegistration.getState();
    }
  }

  /**
   * When User has entered 2 character in each box, 'Test Registration' button
   * will be enabled.
   * @param e KeyEvent
   */
  public void keyReleased(KeyEvent e)
  {
    // Key events from anything other than a text field are ignored.
    if (!(e.getSource() instanceof LWTextField))
    return;

    setRegistrationState();
  }

  /**
   * Handles FocusEvent. This method is used to enable the TestRegistration button
   * when in Test Registration workflow and CSI&Metalink Accound
   * are inserted/copied from Installer UI.
   * @param e FocusEvent
   */
  public void focusGained(FocusEvent e){
    // Re-checking on focus changes covers text that reached the fields without key events, such as
    // pasted or preset values.
    if (!(e.getSource() instanceof LWTextField))
    return;

    setRegistrationState();
  }


  /**
   * Handles focusLost Event. This method is used to enable the TestRegistration button
   * when in Test Registration workflow and CSI&Metalink Accound
   * are inserted/copied from Installer UI.
   * @param e FocusEvent
   */
  public void focusLost(FocusEvent e){
    if (!(e.getSource() instanceof LWTextField))
    return;

    setRegistrationState();
  }

  /**
   * Enables the Test button only when both fields reach MIN_FIELD_LENGTH and registration is
   * checked. For example, CSI "12" with user "ab" and the box checked enables it. CSI "1" disables
   * it. Long values with the box unchecked are disabled by the second step.
   */
  private void setRegistrationState() {
    if (metaLinkTxt.getTextLength() >= MIN_FIELD_LENGTH && csiTxt.getTextLength() >= MIN_FIELD_LENGTH) {
      registrationTest.setEnabled(true);
    } else {
      registrationTest.setEnabled(false);
    }
    // The second step ANDs the length result with the checkbox state, so it can only turn the
    // button off.
    if( registrationTest.isEnabled() ) {
       registrationTest.setEnabled(b_useRegistration.getState());
    }
  }

  /**
   * Handles actionPerformed event. Depending on what button is clicked,
   * this method will perform necessary actions.
   * @param event ActionEvent
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    // Only registrationTest and connectionSet are registered here, so any other source means the
    // Connection Settings button.
    if (source == registrationTest) {
      //perform registration validation.
      testRegistration();
    } else {
      //activate Proxy Panel
      OiifmCursorUtil.setCursor(waitCursor, this);
      OiicInstallSession session = (OiicInstallSession)OiicSessionInterfaceManager.getInterfaceManager().getSession();

      // Labels and messages are handed to the proxy dialog under fixed keys, which OiCcrProxy
      // reads.
      proxyProperties.setProperty("cs_dialogProxy", getcs_dialogProxy());
      proxyProperties.setProperty("proxyDescription", getcs_proxyDescription());
      proxyProperties.setProperty("proxySuccessMsg", getcs_proxySuccessMsg());
      proxyProperties.setProperty("cs_proxyServerPrompt", getcs_proxyServerPrompt());
      proxyProperties.setProperty("cs_proxyPortPrompt", getcs_proxyPortPrompt());
      proxyProperties.setProperty("cs_proxyUserPrompt", getcs_proxyUserPrompt());
      proxyProperties.setProperty("cs_proxyPasswordPrompt", getcs_proxyPasswordPrompt());
      proxyProperties.setProperty("cs_proxyTimeout", getcs_proxyTimeout());
      proxyProperties.setProperty("cs_proxyAdditionalHelp", getcs_proxyAdditionalHelp());
      proxyProperties.setProperty("cs_proxyTest", getcs_proxyTest());
      proxyProperties.setProperty("cs_proxyTestTip", getcs_proxyTestTip());
      proxyProperties.setProperty("cs_ok", getcs_ok());
      proxyProperties.setProperty("cs_cancel", getcs_cancel());

      // resolve parameters
      proxyProperties.setProperty("b_useProxy", getb_useProxy() + "");
      proxyProperties.setProperty("cs_useProxy", getcs_useProxy());
      proxyProperties.setProperty("b_useAuthentication", getb_useAuthentication() + "");
      proxyProperties.setProperty("proxyHost", gets_proxyServer());
      proxyProperties.setProperty("proxyPort", gets_proxyPort());
      proxyProperties.setProperty("proxyUser", gets_proxyUser());
      proxyProperties.setProperty("proxyPassword", gets_proxyPassword());
      proxyProperties.setProperty("cs_proxyErrorTitle", getcs_proxyErrorTitle());
      proxyProperties.setProperty("cs_error_Connectivity", getcs_error_Connectivity());
      proxyProperties.setProperty("cs_proxyServerMsg", getcs_proxyServerMsg());
      proxyProperties.setProperty("cs_proxyPortMsg", getcs_proxyPortMsg());
      proxyProperties.setProperty("cs_proxySuccessTitle", getcs_proxySuccessTitle());
      proxyProperties.setProperty("cs_proxySuccessMsg", getcs_proxySuccessMsg());
      proxyProperties.setProperty("cs_error_empty", getcs_error_empty());

      // ORACLE_HOME is set after the dialog is constructed but before doModal, so the dialog sees
      // it while it runs. The property is left set afterwards.
      OiCcrProxy ccrProxy = new OiCcrProxy(session.getMainFrame(), proxyProperties);

      /**
       * Set system property "ORACLE_HOME" for the proxy dialog.
       */
      System.setProperty("ORACLE_HOME", gets_oracleHome());

      // Resolve parameters

      proxyProperties = ccrProxy.doModal();
      // Values are read back from the returned Properties. The string fields are assigned
      // directly, not through the setters, so blank values from the dialog replace earlier ones.
      setb_useProxy(Boolean.valueOf(proxyProperties.getProperty("b_useProxy")));
      s_proxyPort = proxyProperties.getProperty("proxyPort");
      s_proxyUser = proxyProperties.getProperty("proxyUser");
      s_proxyServer = proxyProperties.getProperty("proxyHost");
      s_proxyPassword = proxyProperties.getProperty("proxyPassword");
      setb_useAuthentication(Boolean.valueOf(proxyProperties.getProperty("b_useAuthentication")));
      OiifmCursorUtil.setCursor(defCursor, this);
      // Focus returns to the button that opened the dialog.
      if (source instanceof Component) ((Component)source).requestFocus();
    }

  }

  /**
   * This method perform registration testing using parameters from
   * Csi Panel and Proxy panel (if required).
   */
  private void testRegistration(){

    // The previous ORACLE_HOME, or "" if it was unset, is saved so the finally block can put it
    // back.
    String oracle_home = System.getProperty("ORACLE_HOME", "");

    Properties connectionParams = new Properties();

    // Proxy host and port go into connectionParams for testRegister and are also set globally on
    // HTTPConnection.
    if( getb_useProxy() ) {
        connectionParams.setProperty("http.proxyHost", gets_proxyServer());
        connectionParams.setProperty("http.proxyPort", gets_proxyPort());
        // The port string is parsed to an int, for example "8080" to 8080.
        HTTPConnection.setProxyServer(connectionParams.getProperty("http.proxyHost"),
                                      Integer.parseInt(connectionParams.getProperty("http.proxyPort")));
        // Credentials go only into connectionParams, not into the HTTPConnection proxy setting.
        if( getb_useAuthentication() ) {
            connectionParams.setProperty("http.proxyUser", gets_proxyUser());
            connectionParams.setProperty("http.proxyPassword", gets_proxyPassword());
        }
    } else {
        HTTPConnection.setProxyServer(null, 0); // a proxy an earlier proxy-dialog test set no longer applies
    }

      try {
        // The country number comes from the current selection through both maps, for example "123"
        // becomes 123.
        int countryNumber = Integer.parseInt(geti_countryCode());
        String metaLinkUser = gets_metaLinkTxt();
        // The stored home is run through mkOracleHome again before it is published as ORACLE_HOME
        // for testRegister.
        sets_oracleHome(gets_oracleHome());
        System.setProperty("ORACLE_HOME", gets_oracleHome());
        OuiTestComms.testRegister(gets_csiTxt(), metaLinkUser, countryNumber, gets_oracleHome(), connectionParams);
      } catch(Exception e) {
          // A CCRException is shown as its formatted exception chain. Any other exception is shown
          // through toString().
          String errorMSG = e instanceof CCRException ? OuiTestComms.formatExceptionChain((CCRException)e).toString() : e.toString();
          // errorMSG fills the {0} slot of the failure message.
          OiCustLibUtils.showErrorMessage(getcs_errorTitle(), OiCustLibUtils.getMessage(getcs_failureMsg(),new String[]{errorMSG}));
          // Returning skips the success message, while the finally block still restores
          // ORACLE_HOME.
          return;
      } finally {
          /**
           * restore system property to previous value
           * if there was one
           */
          System.setProperty("ORACLE_HOME", oracle_home);
      }

    // Reached only when testRegister returns without throwing.
    OiCustLibUtils.showSuccessMessage(getcs_successTitle(), getcs_successMsg());
  } // end testRegistration method

  public Boolean getb_useProxy() {
    return b_useProxy;
  }

  /**
   * Any Boolean is accepted, including null.
   */
  public void setb_useProxy(Boolean b_useProxy) {
    this.b_useProxy = b_useProxy;
  }

  public String getcs_proxyErrorTitle() {
    return cs_proxyErrorTitle;
  }

  public void setcs_proxyErrorTitle(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_proxyErrorTitle = value;
    }
  }

  public String getcs_error_Connectivity() {
    return cs_error_Connectivity;
  }

  public void setcs_error_Connectivity(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_error_Connectivity = value;
    }
  }

  public String getcs_proxyServerMsg() {
    return cs_proxyServerMsg;
  }

  public void setcs_proxyServerMsg(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_proxyServerMsg = value;
    }
  }

  public String getcs_proxyPortMsg() {
    return cs_proxyPortMsg;
  }

  public void setcs_proxyPortMsg(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_proxyPortMsg = value;
    }
  }

  public String getcs_proxySuccessTitle() {
    return cs_proxySuccessTitle;
  }

  public void setcs_proxySuccessTitle(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_proxySuccessTitle = value;
    }
  }

  public String getcs_proxySuccessMsg() {
    return cs_proxySuccessMsg;
  }

  public void setcs_proxySuccessMsg(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_proxySuccessMsg = value;
    }
  }

  public String getcs_error_empty() {
    return cs_error_empty;
  }

  public void setcs_error_empty(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_error_empty = value;
    }
  }

  public String getcs_proxyTest() {
    return cs_proxyTest;
  }

  public void setcs_proxyTest(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_proxyTest = value;
    }
  }

  public String getcs_proxyTestTip() {
    return cs_proxyTestTip;
  }

  public void setcs_proxyTestTip(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_proxyTestTip = value;
    }
  }

  public String getcs_useProxy() {
    return cs_useProxy;
  }

  public void setcs_useProxy(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_useProxy = value;
    }
  }

  public Boolean getb_useAuthentication() {
    return b_useAuthentication;
  }

  public void setb_useAuthentication(Boolean b_useAuthentication) {
    this.b_useAuthentication = b_useAuthentication;
  }

  public void sets_oracleHome(String value) {
    // don't assign a null or empty Oracle home
    if ( value != null && value.trim().length() > 0) {
      // Stores the mkOracleHome result for the given value, not the value itself.
      s_oracleHome = new FakeCertificate().mkOracleHome(value);
    }
  }

  public String gets_oracleHome() {
    return s_oracleHome;
  }

  /**
   * The order is fixed: setDialog opens the output for panelName and endDialog closes it after
   * every line. Display strings are passed with "FALSE". Values the user enters, or that the
   * dialogs resolve, are passed with "TRUE".
   */
  private void makeLibProps(String panelName) {
    OiCustLibUtils.setDialog(panelName);

    /** Display Strings
    */
    OiCustLibUtils.argLine("cs_errorTitle", "FALSE", getcs_errorTitle());
    OiCustLibUtils.argLine("cs_failureMsg", "FALSE", getcs_failureMsg());
    OiCustLibUtils.argLine("cs_successTitle", "FALSE", getcs_successTitle());
    OiCustLibUtils.argLine("cs_successMsg", "FALSE", getcs_successMsg());
    OiCustLibUtils.argLine("s_oracleHome", "FALSE", gets_oracleHome());

    OiCustLibUtils.argLine("cs_csiEnableRegistration", "FALSE", getcs_csiEnableRegistration());
    OiCustLibUtils.argLine("cs_registrationDescription", "FALSE", getcs_registrationDescription());
    OiCustLibUtils.argLine("cs_connectionSettings", "FALSE", getcs_connectionSettings());
    OiCustLibUtils.argLine("cs_description", "FALSE", getcs_description());
    OiCustLibUtils.argLine("cs_licensePath", "FALSE", getcs_licensePath());
    OiCustLibUtils.argLine("cs_dialogLicense", "FALSE", getcs_dialogLicense());
    OiCustLibUtils.argLine("licenseTxt1", "FALSE", getlicenseTxt1());
    OiCustLibUtils.argLine("licenseTxt2", "FALSE", getlicenseTxt2());
    OiCustLibUtils.argLine("licenseTxt3", "FALSE", getlicenseTxt3());
    OiCustLibUtils.argLine("licenseTxt4", "FALSE", getlicenseTxt4());
    OiCustLibUtils.argLine("cs_accept", "FALSE", getcs_accept());
    OiCustLibUtils.argLine("cs_decline", "FALSE", getcs_decline());

    OiCustLibUtils.argLine("cs_csiPrompt", "FALSE", getcs_csiPrompt());
    OiCustLibUtils.argLine("cs_countryCodePrompt", "FALSE", getcs_countryCodePrompt());
    OiCustLibUtils.argLine("cs_metaLinkPrompt", "FALSE", getcs_metaLinkPrompt());
    OiCustLibUtils.argLine("cs_crudentialsHelp", "FALSE", getcs_crudentialsHelp());
    OiCustLibUtils.argLine("cs_registrationTimeout", "FALSE", getcs_registrationTimeout());
    OiCustLibUtils.argLine("cs_registrationTest", "FALSE", getcs_registrationTest());
    OiCustLibUtils.argLine("cs_registrationHelp", "FALSE", getcs_registrationHelp());
    OiCustLibUtils.argLine("cs_registrationTip", "FALSE", getcs_registrationTip());
    OiCustLibUtils.argLine("cs_connectionHelp", "FALSE", getcs_connectionHelp());

    OiCustLibUtils.argLine("cs_proxyErrorTitle", "FALSE", getcs_proxyErrorTitle());
    OiCustLibUtils.argLine("cs_error_Connectivity", "FALSE", getcs_error_Connectivity());
    OiCustLibUtils.argLine("cs_proxyServerMsg", "FALSE", getcs_proxyServerMsg());
    OiCustLibUtils.argLine("cs_proxyPortMsg", "FALSE", getcs_proxyPortMsg());
    OiCustLibUtils.argLine("cs_proxySuccessTitle", "FALSE", getcs_proxySuccessTitle());
    OiCustLibUtils.argLine("cs_proxySuccessMsg", "FALSE", getcs_proxySuccessMsg());
    OiCustLibUtils.argLine("cs_error_empty", "FALSE", getcs_error_empty());
    OiCustLibUtils.argLine("cs_proxyTest", "FALSE", getcs_proxyTest());
    OiCustLibUtils.argLine("cs_proxyTestTip", "FALSE", getcs_proxyTestTip());

    OiCustLibUtils.argLine("cs_dialogProxy", "FALSE", getcs_dialogProxy());
    OiCustLibUtils.argLine("cs_proxyDescription", "FALSE", getcs_proxyDescription());
    OiCustLibUtils.argLine("cs_useProxy", "FALSE", getcs_useProxy());
    OiCustLibUtils.argLine("cs_proxyServerPrompt", "FALSE", getcs_proxyServerPrompt());
    OiCustLibUtils.argLine("cs_proxyPortPrompt", "FALSE", getcs_proxyPortPrompt());
    OiCustLibUtils.argLine("cs_proxyUserPrompt", "FALSE", getcs_proxyUserPrompt());
    OiCustLibUtils.argLine("cs_proxyPasswordPrompt", "FALSE", getcs_proxyPasswordPrompt());
    OiCustLibUtils.argLine("cs_proxyTimeout", "FALSE", getcs_proxyTimeout());
    OiCustLibUtils.argLine("cs_proxyAdditionalHelp", "FALSE", getcs_proxyAdditionalHelp());
    OiCustLibUtils.argLine("cs_ok", "FALSE", getcs_ok());
    OiCustLibUtils.argLine("cs_cancel", "FALSE", getcs_cancel());

    // assigned parameters
    OiCustLibUtils.argBoolLine("b_useRegistration",getb_useRegistration().toString().toUpperCase(), "TRUE");
    OiCustLibUtils.argBoolLine("b_acceptLicense",getb_accept().toString().toUpperCase(), "TRUE");
    OiCustLibUtils.argLine("s_csiTxt", "TRUE", gets_csiTxt());
    // The country is exported by display name, and sets_countryName derives the number from it on
    // reload.
    OiCustLibUtils.argLine("s_countryName", "TRUE", gets_countryName());
    OiCustLibUtils.argLine("s_metaLinkTxt", "TRUE", gets_metaLinkTxt());

    // resolve parameters
    OiCustLibUtils.argBoolLine("b_useProxy",getb_useProxy().toString().toUpperCase(), "TRUE");
    OiCustLibUtils.argBoolLine("b_useAuthentication", getb_useAuthentication().toString().toUpperCase(), "TRUE");
    OiCustLibUtils.argLine("s_proxyServer", "TRUE", gets_proxyServer());
    OiCustLibUtils.argLine("s_proxyPort", "TRUE", gets_proxyPort());
    OiCustLibUtils.argLine("s_proxyUser", "TRUE", gets_proxyUser());
    OiCustLibUtils.argLine("s_proxyPassword", "TRUE", gets_proxyPassword());

    OiCustLibUtils.endDialog();
  }

  public Boolean getb_accept() {
    // Wraps the primitive flag in a new Boolean on each call.
    return new Boolean(b_accept);
  }

  public void setb_accept(Boolean accept) {
    // accept must be non-null.
    this.b_accept = accept.booleanValue();
  }

  public String getcs_dialogLicense() {
    return cs_dialogLicense;
  }

  public void setcs_dialogLicense(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_dialogLicense = value;
    }
  }

  public String getlicenseTxt1() {
    return licenseTxt1;
  }

  public void setlicenseTxt1(String value) {
    if ( value != null && value.trim().length() > 0) {
      licenseTxt1 = value;
    }
  }

  public String getlicenseTxt2() {
    return licenseTxt2;
  }

  public void setlicenseTxt2(String value) {
    if ( value != null && value.trim().length() > 0) {
      licenseTxt2 = value;
    }
  }

  public String getlicenseTxt3() {
    return licenseTxt3;
  }

  public void setlicenseTxt3(String value) {
    if ( value != null && value.trim().length() > 0) {
      licenseTxt3 = value;
    }
  }

  public String getlicenseTxt4() {
    return licenseTxt4;
  }

  public void setlicenseTxt4(String value) {
    if ( value != null && value.trim().length() > 0) {
      licenseTxt4 = value;
    }
  }

  public String getcs_accept() {
    return cs_accept;
  }

  public void setcs_accept(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_accept = value;
    }
  }

  public String getcs_decline() {
    return cs_decline;
  }

  public void setcs_decline(String value) {
    if ( value != null && value.trim().length() > 0) {
      cs_decline = value;
    }
  }

  /**
   * Stand-alone entry point. It shows the panel in a 600 by 400 frame and writes its properties
   * with makeLibProps.
   */
  public static void main(String[] argv) {

    BufferedFrame bf = new BufferedFrame();
    OiCcrCsi oiCcrCsi = new OiCcrCsi();

    // add connection panel
    bf.add(oiCcrCsi);

    bf.setSize(600,400);
    bf.show();

    // Runs after construction and show, so the exported values include the default country picked
    // by loadCountries.
    oiCcrCsi.makeLibProps(DIALOG_NAME);

    for (int i = 0; i < argv.length; i++) {
      // With a "makeResources" argument, in any letter case, the program exits once the properties
      // are written.
      if (argv[i].equalsIgnoreCase("makeResources")) {
        System.exit(0);
      }
    }
    //for test
    oiCcrCsi.sets_countryName("UNITED REPUBLIC OF TANZANIA");
  }
} // end OiCcrCsi class
