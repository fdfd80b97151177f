package com.dallanex.huafubao.plugin.android.encrypt;

public class CryptoException extends Exception
{
  /**
   * create a CryptoException with no message
   */
  public CryptoException()
  {
  }

  /**
   * create a CryptoException with the given message.
   * @param message the message to be carried with the exception.
   */
  public CryptoException(String message)
  {
    super(message);
  }
}
