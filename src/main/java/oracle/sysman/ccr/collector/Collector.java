/*
 * Runs the command-line collector. main reads ORACLE_HOME from a JVM system property, sets up
 * logging from the home configuration, reads the disconnected flag, then splits the arguments into
 * qualifiers and commands. Qualifiers go into a static map that qualifierSpecified, getQualifier
 * and silentMode read, so parsing must finish before those are used. Commands reach the
 * CommandDispatcher only after the PERL5LIB and license checks pass. The process exits with the
 * dispatcher's code or one of the ERR_ constants.
 */
package oracle.sysman.ccr.collector;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.UplinkHomeConfig;
import oracle.sysman.ccr.common.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;

public class Collector
{

	private static final String SILENT_QUALIFIER = "silent";

	private static Logger s_log = null;

	private static MessageBundle s_bundle = MessageBundle.getInstance(CollectorMsgID.FACILITY);

	/**
	 * Cached result of failOnError. Null means ccr.fail_on_error has not been read yet; once set,
	 * it keeps that value for the rest of the process.
	 */
	private static Boolean m_bFailOnError = null;

	/**
	 * Errors returned by Process in exit code on "exit(n)"
	 */
	public static final int ERR_NO_ORACLE_HOME = 1;

	public static final int ERR_UNABLE_TO_TRACE = 2;

	public static final int ERR_COMMAND_PROCESSING = 3;

	public static final int UPDATES_AVAILABLE = 5;

	public static final int LICENSE_DECLINED = 12;

	private static final String ENV_PERL5LIB = "PERL5LIB";

	/**
	 * Stays false until setDisconnected copies ccr.disconnected into it; isDisconnected reads it.
	 */
	private static boolean OCM_DISCONNECTED_MODE = false;

	static String m_strOracleHome = null;

	static HashMap s_hashQualifiers = new HashMap();

	private static void checkForSignedLicenseAgreement() throws CCRException
	{

		if (UplinkPath.gridAgentMode())
		{
			// If this is EM running, then do not check for acceptable License Agreemt.
			return;
		}
		Config config = UplinkHomeConfig.getInstance();
		String strSignatoree = config.getProperty("ccr.agreement_signer");
		// A signer made only of whitespace counts as not accepted, the same as a missing property.
		if (strSignatoree == null || strSignatoree.trim().length() == 0)
		{
			throw new CCRException(
					"Unable to perform the requested operation.\nThe License Agreement has not been accepted.\nRe-run \"$ORACLE_HOME/ccr/bin/emCCR config\" and accept the license agreement.");
		}
		return;
	}

	/*
	 * Fails with a message naming the requested operation if PERL5LIB is not set.
	 */
	private static void checkPERL5LIB(String[] mainArgs) throws CCRException
	{
		// Check whether PERL5LIB is set (as a system property possibly specified as -Dxxx=yyy on the java command line)
		String strPerl5Lib = System.getProperty(ENV_PERL5LIB);
		// Only the system property is read, not the process environment, so the value must reach
		// the JVM as a -D option.
		if (strPerl5Lib != null && !strPerl5Lib.trim().equals(""))
		{
			return;
		}

		// Else Perl does not exist
		StringBuffer operation = new StringBuffer();
		for (int i = 0; i < mainArgs.length; i++)
		{
			if (i != 0)
			{
				operation.append(", ");
			}
			operation.append(mainArgs[i]);
		}
		// Empty or "regular"?
		boolean bDefaultProcessing = (operation.length() == 0) || operation.toString().equals("discover, collect, upload");

		if (bDefaultProcessing)
		{
			operation = new StringBuffer("collect");
		}
		throw new CCRException(s_bundle.getMessage(CollectorMsgID.PERL5LIB_UNDEF, false, new String[]
		{ operation.toString() }));
	}

	public static void configLogging()
	{
		Config config = UplinkHomeConfig.getInstance();
		Properties prop = config.getProperties();
		Logger.init(prop);
		s_log = Logger.getRootLogger();
	}

	public static boolean failOnError()
	{
		if (m_bFailOnError == null)
		{
			// Double-checked locking on the Class object.
			synchronized (Collector.class)
			{
				if (m_bFailOnError == null)
				{
					Config config = UplinkHomeConfig.getInstance();
					// The property defaults to false when absent, so the cached value is false
					// unless the configuration sets it true.
					boolean state = config.getProperty("ccr.fail_on_error", false);
					String strState = "false";
					if (state)
					{
						strState = "true";
					}
					m_bFailOnError = Boolean.valueOf(strState);
				}
			}
		}
		return m_bFailOnError.booleanValue();
	}

	public static String getOracleHome()
	{
		if (m_strOracleHome == null)
		{
			synchronized (Collector.class)
			{
				if (m_strOracleHome == null)
				{
					m_strOracleHome = System.getProperty("ORACLE_HOME"); // oraHome is placed in JVM environment
				}
			}
		}
		// The cache stays null when the property is missing, so every call checks the property
		// again and throws again rather than returning null.
		if (m_strOracleHome == null)
		{
			throw new RuntimeException(s_bundle.getMessage(CollectorMsgID.ORACLE_HOME_UNDEF, false));
		}
		return m_strOracleHome;
	}

	public static CommandQualifier getQualifier(String qualifier)
	{
		return (CommandQualifier) s_hashQualifiers.get(qualifier);
	}

	public static HashMap getQualifierMap()
	{
		// Returns a shallow copy, so callers can add or remove entries without changing the shared
		// map, but the CommandQualifier objects are shared.
		return (HashMap) s_hashQualifiers.clone();
	}

	public static boolean isDisconnected()
	{
		return OCM_DISCONNECTED_MODE;
	}

	/**
	 * Dumps the message in the chain of exceptions that are possible from the collector.
	 * @param e
	 */

	public static void logExceptionChainToStderr(CCRException e)
	{
		// Example: a CCRException caused by another CCRException caused by an IOException prints
		// three messages. The IOException's own cause is not followed.
		Throwable exception = e;
		// Loop over the exception chain, following causes of CCRExceptions only
		while (exception != null)
		{
			System.err.println(exception.getMessage());
			if (s_log != null)
			{
				s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[]
				{ exception.getMessage() });
			}
			if (exception instanceof CCRException)
			{
				exception = exception.getCause();
			}
			else
			{
				exception = null;
			}
		}
	}

	public static void main(String[] args)
	{
		// The Oracle Home is needed in Collector class static variable,
		//    so it is resolved before anything else.
		Collector.getOracleHome();

		configLogging();

		setDisconnected();

		// silentMode and qualifierSpecified read the map this call fills, so it must run before
		// they are used below.
		String[] commands = parseCommandQualifiers(args);
		if (!silentMode())
		{
			System.out.println(s_bundle.getMessage(CollectorMsgID.BANNER, false));
		}
		s_log.info(CollectorMsgID.BANNER);
		int retCode = 0;

		try
		{
			checkPERL5LIB(commands);
		}
		catch (CCRException e)
		{
			System.err.println(e.getMessage());
			if (s_log != null)
			{
				s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[]
				{ e.getMessage() });
			}
			retCode = Collector.ERR_COMMAND_PROCESSING;
		}

		try
		{
			// A PERL5LIB failure leaves retCode at 3, which skips the license check and
			// dispatching and goes straight to exit.
			if (retCode == 0)
			{
				UplinkSystemConfigWriter.getInstance();
				checkForSignedLicenseAgreement();
				CommandDispatcher dispatcher = CommandDispatcher.getInstance();

				// Commands are added only after the license agreement has been checked
				dispatcher.addCommand(commands);
				retCode = dispatcher.processRequests();
			}
		}
		catch (CCRException e)
		{
			Collector.logExceptionChainToStderr(e);
			// With the diagnostic qualifier, DiagnosticCmd derives the exit code from the
			// exception instead of using the fixed ERR_COMMAND_PROCESSING.
			if (Collector.qualifierSpecified("diagnostic"))
			{
				retCode = DiagnosticCmd.getDiagExitCode(e);
			}
			else
			{
				retCode = Collector.ERR_COMMAND_PROCESSING;
			}
		}

		System.exit(retCode);
	}

	private static String[] parseCommandQualifiers(String[] args)
	{
		Vector vecArgs = new Vector(args.length);
		for (int i = 0; i < args.length; i++)
		{
			if (CommandQualifier.isQualifier(args[i]))
			{
				CommandQualifier qual = new CommandQualifier(args[i]);
				// A repeated qualifier name replaces the earlier entry, so only the last
				// occurrence is kept. Non-qualifier arguments keep their order.
				s_hashQualifiers.put(qual.getQualifierName(), qual);
			}
			else
			{
				vecArgs.add(args[i]);
			}
		}
		String[] result = new String[vecArgs.size()];
		vecArgs.copyInto(result);
		return result;
	}

	public static boolean qualifierSpecified(String qualifier)
	{
		return s_hashQualifiers.containsKey(qualifier);
	}

	public static void setDisconnected()
	{
		Config config = UplinkHomeConfig.getInstance();
		String disconn = config.getProperty("ccr.disconnected", "false");
		// The comparison ignores case, so TRUE also enables disconnected mode; a missing property
		// defaults to false.
		if (disconn.equalsIgnoreCase("true"))
		{
			OCM_DISCONNECTED_MODE = true;
		}
		else
		{
			OCM_DISCONNECTED_MODE = false;
		}
	}

	public static boolean silentMode()
	{
		return qualifierSpecified(SILENT_QUALIFIER);
	}

}
