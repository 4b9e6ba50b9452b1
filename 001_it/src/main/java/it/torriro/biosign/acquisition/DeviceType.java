/*
 * Declares two public static strings naming device types; the class is abstract, so it cannot be
 * instantiated.
 */
package it.torriro.biosign.acquisition;

public abstract class DeviceType {
	public static String J_PEN = "JPen.";
	public static String WACOM_STU = "Wacom-STU";

}
