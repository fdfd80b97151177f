package com.dallanex.huafubao.plugin.android.encrypt;

public interface BlockCipher
{
  /**
   * initialise the cipher.
   *
   * @param forEncryption if true the cipher is initialised for
   *  encryption, if false for decryption.
   * @param params the key and other data required by the cipher.
   * @exception IllegalArgumentException if the params argument is
   * inappropriate.
   */
  public abstract void init(boolean forEncryption, CipherParameters params)
    throws IllegalArgumentException;

  /**
   * Return the name of the algorithm the cipher implements.
   *
   * @return the name of the algorithm the cipher implements.
   */
  public abstract String getAlgorithmName();

  /**
   * return the block size for this cipher (in bytes).
   *
   * @return the block size for this cipher in bytes.
   */
  public abstract int getBlockSize();

  /**
   * process one block of input from an array in and write it to
   * an array out at the given offset.
   *
   * @param in the array containing the input data.
   * @param inOff offset into the in array the data starts at.
   * @param out the array the output data will be copied into.
   * @param outOff the offset into the out array the output will start at.
   * @exception DataLengthException if there isn't enough data in in, or
   * space in out.
   * @exception IllegalStateException if the cipher isn't initialised.
   * @return the number of bytes processed and produced.
   */
  public abstract int processBlock(byte[] in, int inOff, byte[] out, int outOff)
    throws DataLengthException, IllegalStateException;

  /**
   * Reset the cipher to the same state as it was after the last init (if there was one).
   */
  public abstract void reset();
}
