/*
 * Static holders for the listener and config that the account screens read in onCreate. Each
 * setter replaces the previous value, and nothing here clears them.
 */
package tech.belnetro.scs_sdk.account.callback;

import tech.belnetro.scs_sdk.network.SdkConfig;

public class AccountRegistry {
	private static AccountListener listener;
	private static SdkConfig config;
	
	public static void setListener(AccountListener accountListener) {
		listener = accountListener;
	}
	
	public final static AccountListener getListener() {
		return listener;
	}
	
	public static void setConfig(SdkConfig sdkConfig) {
		config = sdkConfig;
	}
	
	public final static SdkConfig getConfig() {
		return config;
	}
}
