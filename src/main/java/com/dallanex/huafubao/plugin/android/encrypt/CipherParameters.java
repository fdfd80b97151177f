package com.dallanex.huafubao.plugin.android.encrypt;

/**
 * all parameters for Ciphers are just marker interfaces.
 */
public interface CipherParameters
{
}
