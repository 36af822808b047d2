/*
 * Reads attributes from a Context's theme. Lenient getters fall back to a default when the
 * attribute is missing or has the wrong type. The require variants throw instead, and name the
 * calling view and the attribute in the message.
 */
package ui.theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public abstract class ThemeAttrs {
	public static TypedValue getTypedValue(final Context context, final int theme) {
		TypedValue typedValue = new TypedValue();
		// resolveRefs is true, so a reference is followed to its final value. A false result means
		// the theme does not define the attribute, and null is returned.
		if (context.getTheme().resolveAttribute(theme, typedValue, true)) {
			return typedValue;
		} else {
			return null;
		}
	}

	public static boolean getBoolean(final Context context, final int attributeResId,
		final boolean defaultValue) {
		TypedValue value = getTypedValue(context, attributeResId);
		// Only a TYPE_INT_BOOLEAN value counts, read as data != 0; a missing attribute or any
		// other type, such as an integer, gives defaultValue.
		return value != null && value.type == TypedValue.TYPE_INT_BOOLEAN ? value.data != 0
			: defaultValue;
	}

	public static int getInt(final Context context, final int attributeResId, final int defaultValue) {
		TypedValue value = getTypedValue(context, attributeResId);
		// Only TYPE_INT_DEC is accepted, so a hex integer or a dimension returns defaultValue even
		// though it holds data.
		return value != null && value.type == TypedValue.TYPE_INT_DEC ? value.data : defaultValue;
	}

	public static int getData(final Context context, final int attributeResId,
		final String callingView) {
		return requireTypedValue(context, attributeResId, callingView).data;
	}

	public static TypedValue requireTypedValue(final Context context, final int attributeResId,
		final String callingView) {
		TypedValue value = getTypedValue(context, attributeResId);
		// The message names both the calling view and the attribute's resource name, so the
		// failing theme entry can be found.
		if (value == null) {
			throw new IllegalArgumentException(
				String.format(
					"%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
					callingView, context.getResources().getResourceName(attributeResId)));
		}
		return value;
	}

	public static TypedValue requireTypedValueForView(final View view, final int attributeResId) {
		return requireTypedValue(view.getContext(), attributeResId,
			view.getClass().getCanonicalName());
	}
}
