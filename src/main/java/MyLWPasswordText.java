/*
 * Sets the echo character once in the constructor and otherwise adds nothing to LWTextField.
 */
import oracle.ewt.lwAWT.lwText.LWTextField;

/**
 * Password field for the installer panels: a text field that shows '*' for every character
 * entered. getText still returns the characters themselves.
 */
public class MyLWPasswordText extends LWTextField {

  private static final char ECHO_CHAR = '*';

  /**
   * Construct an empty, masked field.
   */
  public MyLWPasswordText() {
    super();
    setEchoChar(ECHO_CHAR);
  }
} // end MyLWPasswordText class
