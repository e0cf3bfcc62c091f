/*
 * Checked exception carrying a message and a numeric code that main uses as the process exit
 * status; constructors that take no code leave it at 0.
 */
package org.zenridex.mbs;

public class MBSException
	extends Exception
{
  private int code;
  private final static long serialVersionUID = 13L;
  
	public MBSException()
  {
  
  }

  public MBSException(String message)
  {
    super(message);
  }

  public MBSException(String message, int code)
  {
    super(message);
    this.code = code;
  }
  
  public MBSException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public MBSException(Throwable cause)
  {
    super(cause);
  }
  
  public int getCode()
  {
    return code;
  }
}
