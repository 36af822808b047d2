/*
 * Holds one private static flag read through isEnabled; nothing in the class writes it, so
 * isEnabled always returns false.
 */
package ui.theme;

public abstract class FeatureFlags {
	private static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}
}
