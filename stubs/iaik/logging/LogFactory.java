// Stands in for an outside library (logging).
package iaik.logging;

import java.util.logging.Logger;

public class LogFactory
{
  public static Log getLog(String name)
  {
    return new Log(Logger.getLogger(name));
  }
}
