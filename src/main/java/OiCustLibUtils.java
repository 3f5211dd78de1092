/*
 * Texts given to the make and setText helpers pass through parseMnemonic, which strips the marks
 * and returns the mnemonic character. setMnemonic stores that character upper-cased in s_mnemonics
 * and, the first time, installs one global key dispatcher. On Alt plus a key, the dispatcher looks
 * for a showing, enabled component of the active window with that mnemonic and presses, toggles or
 * focuses it. A label passes its mnemonic to the field recorded for it in s_labelTargets. Both
 * maps hold their component keys weakly, and the record printers write to standard output in a
 * fixed sequence.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;

import oracle.ewt.button.PushButton;
import oracle.ewt.lwAWT.LWCheckbox;
import oracle.ewt.lwAWT.LWLabel;
import oracle.ewt.multiLineLabel.MultiLineLabel;

/**
 * Static helpers shared by the installer panels: components made from texts that mark their
 * mnemonic with '&amp;' ("&amp;Test" shows "Test" and is pressed with Alt+T; "&amp;&amp;" shows one
 * '&amp;'), grid-bag placement, checkbox events, message boxes, and the property records a panel
 * prints for its host.
 */
public class OiCustLibUtils {

  /** Font of the panels' help texts. */
  public static Font font_little = new Font("Dialog", Font.PLAIN, 11);
  /** Font of the dialogs' headings. */
  public static Font font_title = new Font("Dialog", Font.BOLD, 14);

  /**
   * Mnemonic character of each component that Alt+character acts on: a button is pressed, a
   * checkbox toggled, any other component (the field of a label) focused.
   */
  private static Map s_mnemonics = new WeakHashMap();
  /** The field each label made by mkLabel names. */
  private static Map s_labelTargets = new WeakHashMap();
  /**
   * This is set under the class lock by the first setMnemonic that has a real mnemonic, so only
   * one key dispatcher is ever installed.
   */
  private static boolean s_dispatcherAdded = false;

  private OiCustLibUtils() {
  }

  /**
   * Makes a push button.
   * @param text the label, with '&amp;' before the mnemonic character
   */
  public static PushButton mkButton(String text) {
    // The button is built empty and then labelled through setText, so the mark is parsed in one
    // place; a blank text leaves the button unlabelled.
    PushButton button = new PushButton("");
    setText(button, text);
    return button;
  }

  /**
   * Makes a checkbox; no item event is fired.
   * @param text the label, with '&amp;' before the mnemonic character
   * @param state whether it starts checked
   */
  public static LWCheckbox mkCb(String text, boolean state) {
    LWCheckbox cb = new LWCheckbox("", state);
    setText(cb, text);
    return cb;
  }

  /**
   * Makes the label of a field; its mnemonic focuses the field.
   * @param text the label, with '&amp;' before the mnemonic character
   * @param target the field the label names
   */
  public static LWLabel mkLabel(String text, Component target) {
    LWLabel label = new LWLabel("");
    // The target must be stored before setText, which looks it up to give the field the label's
    // mnemonic.
    s_labelTargets.put(label, target);
    setText(label, text);
    return label;
  }

  /**
   * Makes a label whose text wraps onto several lines. A '&amp;' mark is removed; the label
   * takes no mnemonic.
   */
  public static MultiLineLabel mkMllLabel(String text) {
    // parseMnemonic cannot take null, so a null text is passed straight to the label.
    if (text == null) {
      return new MultiLineLabel(null);
    }
    StringBuffer shown = new StringBuffer();
    parseMnemonic(text, shown);
    return new MultiLineLabel(shown.toString());
  }

  /**
   * Sets a checkbox's label and mnemonic; a null or blank text is ignored.
   */
  public static void setText(LWCheckbox cb, String text) {
    if (isBlank(text)) {
      return;
    }
    StringBuffer shown = new StringBuffer();
    // A text without a mark yields 0, which clears any mnemonic the checkbox had, while a blank
    // text keeps both the old label and the old mnemonic.
    setMnemonic(cb, parseMnemonic(text, shown));
    cb.setLabel(shown.toString());
  }

  /**
   * Sets a label's text and the mnemonic of its field; a null or blank text is ignored.
   */
  public static void setText(LWLabel label, String text) {
    if (isBlank(text)) {
      return;
    }
    StringBuffer shown = new StringBuffer();
    char mnemonic = parseMnemonic(text, shown);
    label.setText(shown.toString());
    // The mnemonic goes to the field, not the label; a label not made by mkLabel has no target and
    // gets no mnemonic.
    Component target = (Component)s_labelTargets.get(label);
    if (target != null) {
      setMnemonic(target, mnemonic);
    }
  }

  /**
   * Sets a button's label and mnemonic; a null or blank text is ignored.
   */
  public static void setText(PushButton button, String text) {
    if (isBlank(text)) {
      return;
    }
    StringBuffer shown = new StringBuffer();
    setMnemonic(button, parseMnemonic(text, shown));
    button.setLabel(shown.toString());
  }

  /**
   * Delivers an item event with the checkbox's current state to each of its item listeners at
   * once, on the calling thread. Nothing happens when it has no listeners.
   */
  public static void fire(LWCheckbox cb) {
    // The state is read now, so set the state before calling; pressMnemonic toggles the checkbox
    // first and then fires.
    ItemEvent event = new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb.getLabel(),
                                    cb.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
    ItemListener[] listeners = cb.getItemListeners();
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].itemStateChanged(event);
    }
  }

  /**
   * Sets the given fields of the shared constraints, applies them to the component in the
   * grid-bag layout and adds the component to its parent.
   */
  public static void addComponent(Component c, Container parent,
                                  GridBagLayout gb, GridBagConstraints gbc,
                                  int fill, int anchor,
                                  int gridx, int gridy, int gridwidth, int gridheight,
                                  double weightx, double weighty, Insets insets) {
    // gbc is shared, so fields not set here, such as ipadx and ipady, keep whatever an earlier
    // caller left in them.
    gbc.fill = fill;
    gbc.anchor = anchor;
    gbc.gridx = gridx;
    gbc.gridy = gridy;
    gbc.gridwidth = gridwidth;
    gbc.gridheight = gridheight;
    gbc.weightx = weightx;
    gbc.weighty = weighty;
    gbc.insets = insets;
    // GridBagLayout stores a copy of the constraints, so gbc can be reused for the next component;
    // gb must be the parent's layout for the constraints to apply.
    gb.setConstraints(c, gbc);
    parent.add(c);
  }

  /**
   * Fills the {0}, {1}... of a MessageFormat pattern. A pattern MessageFormat cannot read is
   * returned as it is.
   */
  public static String getMessage(String pattern, String[] args) {
    try {
      // The cast passes the array as the argument list. For example, "Host {0}, port {1}" with
      // {"h", "80"} gives "Host h, port 80". An apostrophe starts quoted text, so write two
      // apostrophes to get one.
      return MessageFormat.format(pattern, (Object[])args);
    } catch (IllegalArgumentException e) {
      // A malformed pattern, such as one with an unclosed brace, comes back with its placeholders
      // unfilled.
      return pattern;
    }
  }

  /**
   * Shows a modal error box over the active window; returns when it is closed.
   */
  public static void showErrorMessage(String title, String msg) {
    // With no active window the parent is null, and JOptionPane uses its default frame.
    JOptionPane.showMessageDialog(activeWindow(), msg, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shows a modal information box over the active window; returns when it is closed.
   */
  public static void showSuccessMessage(String title, String msg) {
    JOptionPane.showMessageDialog(activeWindow(), msg, title, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Starts the property records of a panel on standard output.
   */
  public static void setDialog(String dialogName) {
    // Records go out in this order: setDialog, then one argLine or argBoolLine per property, then
    // endDialog.
    System.out.println("BEGIN_DIALOG " + dialogName);
  }

  /**
   * Prints one property record.
   * @param name the property, named after its bean getter and setter
   * @param isVariable "TRUE" for a value the user enters, "FALSE" for a display string
   * @param value the current value; may be null
   */
  public static void argLine(String name, String isVariable, String value) {
    // For example, argLine("Port", "TRUE", "80") prints PROPERTY name=Port variable=TRUE
    // value="80"; only the value is quoted.
    System.out.println("PROPERTY name=" + name + " variable=" + isVariable + " value=" + quote(value));
  }

  /**
   * Prints the record of a Boolean property. Unlike argLine, the value comes before the flag.
   * @param value "TRUE" or "FALSE"
   */
  public static void argBoolLine(String name, String value, String isVariable) {
    // The last two arguments are swapped back into argLine's order.
    argLine(name, isVariable, value);
  }

  /**
   * Ends the property records of a panel.
   */
  public static void endDialog() {
    System.out.println("END_DIALOG");
  }

  // ----------------------------------------------

  private static boolean isBlank(String text) {
    return text == null || text.trim().length() == 0;
  }

  /**
   * Appends the text without its mnemonic marks to shown and returns the first marked character,
   * or 0 if there is none. '&amp;' marks a letter or digit; "&amp;&amp;" and any other '&amp;' show
   * as '&amp;'.
   */
  private static char parseMnemonic(String text, StringBuffer shown) {
    char mnemonic = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // next is 0 past the end of the text, so a trailing '&' matches neither case and is shown as
      // it is.
      char next = (i + 1 < text.length()) ? text.charAt(i + 1) : 0;
      // A pair of marks prints one '&' and skips the second, so "Save && &Quit" shows "Save &
      // Quit" with mnemonic Q.
      if (c == '&' && next == '&') {
        i++;
      } else if (c == '&' && Character.isLetterOrDigit(next)) {
        // Only the first marked character is returned, but every mark is removed: "&A&B" shows
        // "AB" with mnemonic A.
        if (mnemonic == 0) {
          mnemonic = next;
        }
        continue;
      }
      shown.append(c);
    }
    return mnemonic;
  }

  /**
   * This method is synchronized on the class together with findMnemonic, because WeakHashMap is
   * not thread-safe and is written here while the dispatcher reads it.
   */
  private static synchronized void setMnemonic(Component c, char mnemonic) {
    if (mnemonic == 0) {
      s_mnemonics.remove(c);
      return;
    }
    // The mnemonic is stored upper-cased because the key code of a letter or digit equals its
    // upper-case character (VK_A is 'A'), and that is what the dispatcher compares.
    s_mnemonics.put(c, Character.valueOf(Character.toUpperCase(mnemonic)));
    if (!s_dispatcherAdded) {
      s_dispatcherAdded = true;
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
        public boolean dispatchKeyEvent(KeyEvent e) {
          // Returning true consumes the Alt press, so the focused component never sees it; key
          // releases, Ctrl+Alt combinations and unmatched keys pass through.
          return e.getID() == KeyEvent.KEY_PRESSED && e.isAltDown() && !e.isControlDown()
              && pressMnemonic((char)e.getKeyCode());
        }
      });
    }
  }

  /**
   * Acts on the enabled, showing component of the active window whose mnemonic is key.
   * @return whether there was one
   */
  private static boolean pressMnemonic(char key) {
    Component c = findMnemonic(key);
    // Only a java.awt.Button has its action listeners called directly, with its action command, on
    // the dispatching thread; any other component that is not a checkbox is only focused.
    if (c instanceof Button) {
      Button b = (Button)c;
      ActionEvent event = new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand());
      ActionListener[] listeners = b.getActionListeners();
      for (int i = 0; i < listeners.length; i++) {
        listeners[i].actionPerformed(event);
      }
    } else if (c instanceof LWCheckbox) {
      LWCheckbox cb = (LWCheckbox)c;
      cb.setState(!cb.getState());
      fire(cb);
    } else if (c != null) {
      c.requestFocusInWindow();
    }
    return c != null;
  }

  private static synchronized Component findMnemonic(char key) {
    Window active = activeWindow();
    // WeakHashMap order is unspecified, so when two showing components of the active window share
    // a mnemonic, either one may be picked.
    for (Iterator it = s_mnemonics.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      Component c = (Component)entry.getKey();
      // Disabled components and those in hidden or inactive windows are ignored, so the same
      // letter can be reused in different dialogs.
      if (((Character)entry.getValue()).charValue() == key && c.isShowing() && c.isEnabled()
          && windowOf(c) == active) {
        return c;
      }
    }
    return null;
  }

  private static Window windowOf(Component c) {
    // Climbs the parents to the first Window and returns null for a component outside any window.
    while (c != null && !(c instanceof Window)) {
      c = c.getParent();
    }
    return (Window)c;
  }

  private static Window activeWindow() {
    // This is null when no window of this application is active; findMnemonic then matches
    // nothing, because a showing component always has a window.
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }

  /**
   * Quotes a value for a record, escaping backslashes, quotes and line breaks; null is printed
   * as null.
   */
  private static String quote(String value) {
    // null is printed bare, unlike the quoted empty string "", so a reader can tell the two apart.
    if (value == null) {
      return "null";
    }
    StringBuffer sb = new StringBuffer("\"");
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        // For example, a\b is printed as "a\\b"; control characters other than these three are
        // copied as they are.
        case '\\': sb.append("\\\\"); break;
        case '"':  sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:   sb.append(c);
      }
    }
    return sb.append('"').toString();
  }
} // end OiCustLibUtils class
