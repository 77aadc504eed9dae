// Stands in for an outside library (logging).
package iaik.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log
{
  protected Logger logger_;

  Log(Logger logger)
  {
    logger_ = logger;
  }

  public void info(TransactionId tid, Object message, Throwable t)
  {
    logger_.log(Level.INFO, "[" + tid + "] " + message, t);
  }
}
