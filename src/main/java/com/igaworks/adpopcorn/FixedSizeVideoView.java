package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * 고정 크기 또는 화면 크기로 측정되는 VideoView
 * 
 * @logic
 *        VideoView는 내부적으로 비디오 사이즈대로 동적으로 변경되기 때문에 고정적인 사이즈가 필요할 경우 아래의
 *        생성자를 호출하여 사용한다.
 */
public class FixedSizeVideoView extends VideoView {
	private int width;
	private int height;
	private boolean fixedSize;

	/**
	 * Constructor call by code
	 */
	public FixedSizeVideoView(Context context, int width, int height) {
		// Passing null attributes means no XML styling applies to views built in code.
		super(context, null);
		this.width = width;
		this.height = height;
		this.fixedSize = true;
	}

	/**
	 * Constructor call by xml
	 */
	public FixedSizeVideoView(Context context, AttributeSet data) {
		super(context, data);
		this.fixedSize = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Whatever size super measures from the video is overwritten right after.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// width and height are applied as raw pixels, with no dp conversion.
		if (fixedSize)
			setMeasuredDimension(this.width, this.height);
		else{
			WindowManager wmManager = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE));
			Display display = wmManager.getDefaultDisplay();
			// XML-created views ignore the parent's measure specs and always take the full display
			// size.
			setMeasuredDimension(display.getWidth(), display.getHeight());
		}
	}

}
