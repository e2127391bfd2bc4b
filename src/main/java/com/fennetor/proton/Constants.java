/*
 * Holds message-type codes 1 to 5 and the two Bundle key names sent with them, so sender and
 * receiver use the same values.
 */
package com.fennetor.proton;

public interface Constants {

	// Message types
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Message data keys
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	}
