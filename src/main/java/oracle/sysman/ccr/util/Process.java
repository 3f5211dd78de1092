package oracle.sysman.ccr.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs an operating system command and gathers its output.
 */
public class Process
{
	private java.lang.Process m_process;

	private Process(java.lang.Process process)
	{
		m_process = process;
	}

	/**
	 * Starts a command.
	 *
	 * @param argv the program and its arguments
	 * @param envp the child's whole environment as name=value entries; null inherits this one
	 * @return the running command
	 */
	public static Process exec(String[] argv, String[] envp)
		throws IOException
	{
		return new Process(Runtime.getRuntime().exec(argv, envp, (File) null));
	}

	/**
	 * Waits for the command to end.
	 *
	 * @param out receives the command's standard output
	 * @return the command's exit code
	 */
	public int waitFor(StringBuffer out)
		throws InterruptedException
	{
		try
		{
			m_process.getOutputStream().close();
		}
		catch (IOException e)
		{
			// The command has no input to wait for either way.
		}
		Thread errDrain = drain(m_process.getErrorStream(), new StringBuffer());
		Thread outDrain = drain(m_process.getInputStream(), out);
		outDrain.join();
		errDrain.join();
		return m_process.waitFor();
	}

	private static Thread drain(final InputStream in, final StringBuffer sb)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				char[] buf = new char[4096];
				Reader r = new InputStreamReader(in);
				try
				{
					try
					{
						int n;
						while ((n = r.read(buf)) > 0)
						{
							synchronized (sb)
							{
								sb.append(buf, 0, n);
							}
						}
					}
					finally
					{
						r.close();
					}
				}
				catch (IOException e)
				{
					// The command closed its stream; what was read is kept.
				}
			}
		};
		t.start();
		return t;
	}
}
