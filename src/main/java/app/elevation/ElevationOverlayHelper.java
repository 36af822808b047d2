/*
 * Tints surface colors to show elevation. The theme constructor reads four attributes into the
 * enabled flag and three colors, plus the screen density. applyElevationOverlay only changes
 * colors whose opaque form equals the theme background. compositeOverlay blends toward the surface
 * color by an alpha that grows logarithmically with elevation, adds the overlay color at a small
 * fixed alpha if one is set, and restores the input's alpha.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import color.AttrResolver;
import ui.theme.ThemeAttrs;

public class ElevationOverlayHelper {
  /**
   * round(255 × 0.02) = round(5.1) = 5 out of 255.
   */
  private static final int ELEVATION_ALPHA = Math.round(255 * 0.020000001f);
  private final int backgroundColor;
  private final float density;
  private final boolean enabled;
  private final int overlayColor;
  private final int surfaceColor;
	
  public ElevationOverlayHelper(Context context) {
    enabled = ThemeAttrs.getBoolean(context, R.attr.o, false);
    surfaceColor = AttrResolver.getInt(context, R.attr.n, 0);
    overlayColor = AttrResolver.getInt(context, R.attr.m, 0);
    backgroundColor = AttrResolver.getInt(context, R.attr.k, 0);
    density = context.getResources().getDisplayMetrics().density;
  }

  /**
   * Alpha is ignored, so 0x80FFFFFF matches a background of 0xFFFFFFFF.
   */
  private boolean matchesBackground(int color) { 
    return ColorUtils.setAlphaComponent(color, 255) == backgroundColor; 
	
  }

  public float calculateOverlayAlpha(float elevation) {
    // Example: elevation 8 at density 2 gives ln(5) ≈ 1.609; 1.609 × 4.5 + 2 ≈ 9.24, and 9.24 /
    // 100 is about 0.092. A non-positive density or elevation yields 0, and the result is capped
    // at 1.
    if (density <= 0.0F || elevation <= 0.0F) return 0.0F;
    float alpha = ((float) Math.log1p(elevation / density) * 4.5F + 2.0F) / 100.0F;
    return Math.min(alpha, 1.0F);
  }   

  public int compositeOverlay(int backgroundColor, float elevation) {
    float overlayAlpha = calculateOverlayAlpha(elevation);
    int originalAlpha = Color.alpha(backgroundColor);
    int opaque = ColorUtils.setAlphaComponent(backgroundColor, 255);
    int result = AttrResolver.blendColors(opaque, surfaceColor, overlayAlpha);

    // The overlay is skipped at zero elevation and when no overlay color is set.
    if (overlayAlpha > 0.0F && overlayColor != 0) {
	int overlay = ColorUtils.setAlphaComponent(overlayColor, ELEVATION_ALPHA);
      result = AttrResolver.compositeColors(result, overlay);
    }

    return ColorUtils.setAlphaComponent(result, originalAlpha);
  }
  
  public int applyElevationOverlay(int backgroundColor, float elevation) {
    if (enabled && matchesBackground(backgroundColor)) 
      return compositeOverlay(backgroundColor, elevation);
    return backgroundColor;
  }

  public boolean isEnabled() { 
    return enabled; 
  }

  /**
   * Takes the values directly instead of reading them from the theme.
   */
  public ElevationOverlayHelper(boolean enabled, int surfaceColor, int overlayColor, int backgroundColor, float density) {
    this.enabled = enabled;
    this.surfaceColor = surfaceColor;
    this.overlayColor = overlayColor;
    this.backgroundColor = backgroundColor;
    this.density = density;
  }
}
