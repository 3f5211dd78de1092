/*
 * Stand-in for the installer host's mnemonic helper, which cannot be had here. It does nothing:
 * the project's own OiCustLibUtils hooks mnemonics up when it makes each component.
 */
package oracle.sysman.oii.oiif.oiifm;

import java.awt.Container;

/**
 * Mnemonic handling for installer dialogs.
 */
public class OiifmMnemonicOps
{
   public static void processMnemonic(Container container)
   {
   }
}
