package org.zenridex.mbs;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread when start() is called; after construct() has returned,
 * finished() runs on the event-dispatch thread, where getValue() gives what construct() returned.
 */
public abstract class SwingWorker
{
  /**
   * volatile because the worker thread writes it and the event-dispatch thread reads it.
   */
  private volatile Object value;

  public abstract Object construct();

  public void finished()
  {
  }

  public Object getValue()
  {
    return value;
  }

  public void start()
  {
    new Thread(new Runnable()
      {
        public void run()
        {
          // Stored before invokeLater is queued, so finished() always sees this result.
          value = construct();
          SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                finished();
              }
            });
        }
      }).start();
  }
}
