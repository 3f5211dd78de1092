package oracle.sysman.ccr.common.logging;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Properties;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

/**
 * Wraps a log4j Category. Messages are looked up by ResourceID in a MessageBundle, and the
 * messages of CCRException causes are logged one per line.
 */
public class Logger {

  // Wrappers around org.apache.log4j.Priority
  public static final Priority INFO = Priority.INFO;
  public static final Priority DEBUG = Priority.DEBUG;
  public static final Priority WARN = Priority.WARN;
  public static final Priority ERROR = Priority.ERROR;
  public static final Priority FATAL = Priority.FATAL;
  /** Property used to log stack trace */
  private static final String STACKTRACE_PROPERTY = "logging.append.stacktrace";

  private static Category s_localLogger =
    Category.getInstance(Logger.class);

  private static final String DEFAULT_RESOURCE_BUNDLE = "oracle.sysman.ccr.common.logging.Log";

  private Category   s_logger = null;

  /** trace level above which a stack trace should be printed on each log record */
  private static Priority s_stackTraceLevel = null;


  private Logger(Category category)
  {
    s_logger = category;

    // s_stackTraceLevel is static, so each new Logger re-reads the property and the result applies
    // to every instance. An absent or empty property leaves the previous level, and unrecognised
    // names map to DEBUG.
    String st = System.getProperty(STACKTRACE_PROPERTY);
    if(st != null && !st.equals(""))
    {
      s_stackTraceLevel = Priority.toPriority(st,Priority.DEBUG);

    }
  }

  /**
   * Adds a log record with the DEBUG log priority.
   */
  public void debug (Object message)
  {
    s_logger.debug (message);
  }

  /**
   * Adds a log record (a message + associated throwable information) with the DEBUG log priority.
   */
  public void debug (Object message, Throwable t)
  {
    s_logger.debug (message, t);
  }

  /**
   * Adds a log record with the ERROR log priority for an exception. All {@link oracle.sysman.ccr.common.exception.CCRException}
   * causes if present are logged as well.
   *
   * @param t Exception to be logged
   */
  public void error(Throwable t)
  {
    // The message and toString of t fill the EXCEPTION_LOG parameters, and t itself starts the
    // cause chain.
    log(Priority.ERROR, LogMsgID.EXCEPTION_LOG, new Object [] {t.getMessage(), t.toString()}, t);
  }


  public void error(ResourceID msgID)
  {
    // With null args, log skips MessageFormat.format, so the bundle text is logged as is.
    log(Priority.ERROR,msgID,null,null);
  }


  public void error(ResourceID msgID, Throwable throwable)
  {
    // Unlike null, an empty array still sends the text through MessageFormat.format, so quotes and
    // braces are processed.
    log(Priority.ERROR,msgID,new Object[0],throwable);
  }


  public void error(ResourceID msgID, Object []args)
  {
    log(Priority.ERROR,msgID,args,null);
  }


  public void error(ResourceID msgID, Object []args, Throwable throwable)
  {
    log(Priority.ERROR,msgID,args,throwable);
  }

  /**
   * Adds a log record with the FATAL log priority for an exception. All {@link oracle.sysman.ccr.common.exception.CCRException}
   * causes if present are logged as well.
   *
   * @param t Exception to be logged
   */
  public void fatal(Throwable t)
  {
    log(Priority.FATAL, LogMsgID.EXCEPTION_LOG, new Object [] {t.getMessage(), t.toString()}, t);
  }


  public void fatal(ResourceID msgID)
  {
    log(Priority.FATAL,msgID,null,null);
  }


  public void fatal(ResourceID msgID, Throwable throwable)
  {
    log(Priority.FATAL,msgID,new Object[0],throwable);
  }


  public void fatal(ResourceID msgID, Object []args)
  {
    log(Priority.FATAL,msgID,args,null);
  }


  public void fatal(ResourceID msgID, Object []args, Throwable throwable)
  {
    log(Priority.FATAL,msgID,args,throwable);
  }

  /**
   * Get a Logger instance by name. If there is no logger named cl already,
   * one is created.
   */
  public static Logger getInstance( Class cl )
  {
    return getLogger(cl.getName());
  }

  /**
   * Get a Logger instance by name. If there is no logger named s already,
   * one is created.
   */
  public static Logger getInstance(String s)
  {
    return getLogger(s);
  }


  /**
   * Get a Logger instance by name. If there is no logger named cl yet,
   * one is created.
   */
  public static Logger getLogger( Class cl )
  {
    return getLogger(cl.getName());
  }


  /**
   * Get a Logger instance by name. If there is no logger named s yet,
   * one is created.
   */
  public static Logger getLogger(String s)
  {
    // log4j returns the same Category for a name, so each call makes a new wrapper around shared
    // state.
    return new Logger(Category.getInstance(s));
  }

  /**
   * Return an instance of Logger representing the root logger. It is
   * always included in the hierarchy.
   */
  public static Logger getRootLogger()
  {
    return new Logger(Category.getRoot());
  }


  /**
   * Adds a log record with the INFO log priority.
   */
  public void info(ResourceID msgID)
  {
    log(Priority.INFO,msgID,null,null);
  }


  public void info(ResourceID msgID, Throwable throwable)
  {
    log(Priority.INFO,msgID,new Object[0],throwable);
  }


  public void info(ResourceID msgID, Object []args)
  {
    log(Priority.INFO,msgID,args,null);
  }


  public void info(ResourceID msgID, Object []args, Throwable throwable)
  {
    log(Priority.INFO,msgID,args,throwable);
  }

  /**
   * Reconfigures log4j globally, affecting every Logger instance.
   */
  public static  void init(String strFilename)
  {
    PropertyConfigurator.configure(strFilename);
  }

  public static void init(Properties props)
  {
    PropertyConfigurator.configure(props);
  }

  /**
   * Check whether this logger is enabled for the DEBUG priority.
   * See also {@link #isEnabledFor}.
   */
  public boolean isDebugEnabled()
  {
    return s_logger.isDebugEnabled();
  }


  /**
   * Check whether this logger is enabled for a given Priority
   * passed as parameter.
   * @param priority priority to check
   * @return true if this logger is enabled for the priority
   */
  public boolean isEnabledFor(Priority priority)
  {
    return s_logger.isEnabledFor(priority);
  }


  /* Log a message, message id and throwable at given level */
  private void log(Priority p, ResourceID messageID, Object [] params, Throwable t)
  {
    String msg = null;
    // Checked first, so disabled levels skip the bundle lookup and formatting.
    if(!s_logger.isEnabledFor(p))
    {
      return;
    }

    //check to see if it's in our message bundle
    try
    {
      MessageBundle mb = MessageBundle.getInstance(messageID.getBundle());
      msg = mb.getMessage(messageID, false, params);

    }catch (MissingResourceException mre)
    {
      // A missing bundle falls back to the placeholder text below instead of failing the log call.
      // A null result from getMessage falls back the same way.
      msg = null;
    }

    if (msg == null)
    {
      msg = (new StringBuffer()).append("[Unknown Log Message] ").append(messageID).toString();
    }


    // Formatting runs only with non-null params, so braces in a message logged without args stay
    // literal.
    if(params != null)
    {
      msg = MessageFormat.format(msg, params);
    }

    //handle stack trace
    if (t == null && s_stackTraceLevel != null && p.toInt() >= s_stackTraceLevel.toInt())
    {
      // log4j priorities rise with severity. With the property set to WARN, WARN, ERROR and FATAL
      // records that lack a throwable are logged with a new Throwable, whose stack trace follows.
      s_logger.log(p, msg, new Throwable());
      return;
    }

    // The formatted message is written before any throwable messages.
    s_logger.log(p, msg);

    //log throwable
    Throwable exception = t;
    if (t != null)
    {
      // Each throwable's message is logged at the same priority. The chain is followed only
      // through CCRException.getCause, so any other throwable ends it. For example, a CCRException
      // wrapping an IOException logs two lines.
      while (exception != null)
      {
        s_logger.log(p,exception.getMessage());
        if (exception instanceof CCRException)
        {
          exception = exception.getCause();
        } else
        {
          exception = null; //not a CCRException so no cause
        }

      }
    }

  }

  public static void setRootTraceLevel(String level)
  {
    // Unrecognised level names become DEBUG under log4j's toPriority.
    Priority p = Priority.toPriority(level);
    Category.getRoot().setPriority(p);
  }


  public void setTraceLevel(String level)
  {
    // Configures a root console appender on every call, then changes only this category's level.
    BasicConfigurator.configure();

    Priority p = Priority.toPriority(level);
    s_logger.setPriority(p);

  }


  /**
   * Adds a log record with the WARN log priority.
   */
  public void warn(ResourceID msgID)
  {
    log(Priority.WARN,msgID,null,null);

  }

  public void warn(ResourceID msgID, Throwable throwable)
  {
    log(Priority.WARN,msgID,new Object[0],throwable);

  }


  public void warn(ResourceID msgID, Object []args)
  {
    log(Priority.WARN,msgID,args,null);

  }


  public void warn(ResourceID msgID, Object []args, Throwable throwable)
  {
    log(Priority.WARN,msgID,args,throwable);
  }

}
