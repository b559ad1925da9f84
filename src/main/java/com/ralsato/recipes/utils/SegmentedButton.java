/*
 * Custom view that draws its titles as equal-width segments and tracks which one is pushed.
 * addButtons and clearButtons change the titles and request a new layout, because the measured
 * width depends on them. onDraw paints each segment, using the pushed colours for one of them.
 * onTouchEvent maps a lifted finger to a segment, pushes it and calls performClick, which hands
 * that index to the listener.
 */
package com.ralsato.recipes.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A row of buttons drawn side by side, one of them pushed; tapping a button pushes it and reports
 * its index to the listener.
 */
public class SegmentedButton extends View {

	/**
	 * Told the index of the button tapped.
	 */
	public interface OnClickListenerSegmentedButton {
		void onClick(int index);
	}

	private static final int PUSHED_COLOR = Color.rgb(0x33, 0x66, 0x99);
	private static final int NORMAL_COLOR = Color.rgb(0xEE, 0xEE, 0xEE);
	private static final int BORDER_COLOR = Color.rgb(0x99, 0x99, 0x99);

	private ArrayList<String> buttons = new ArrayList<String>();
	/**
	 * -1 means no segment is pushed, so none is drawn in the pushed colour and performClick
	 * reports nothing.
	 */
	private int pushedIndex = -1;
	private OnClickListenerSegmentedButton listener;

	private Paint fillPaint = new Paint();
	private Paint borderPaint = new Paint();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixels per dp, used to scale the border, padding and height.
	 */
	private float density;

	public SegmentedButton(Context context) {
		this(context, null);
	}

	public SegmentedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		fillPaint.setStyle(Paint.Style.FILL);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(BORDER_COLOR);
		borderPaint.setStrokeWidth(density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		setClickable(true);
	}

	public void clearButtons() {
		buttons.clear();
		// The pushed index is reset because it could point past the new titles.
		pushedIndex = -1;
		requestLayout();
		invalidate();
	}

	public void addButtons(String... titles) {
		buttons.addAll(Arrays.asList(titles));
		requestLayout();
		invalidate();
	}

	/**
	 * No range check is made, so an index outside 0 to count-1 leaves every segment drawn as not
	 * pushed.
	 */
	public void setPushedButtonIndex(int index) {
		pushedIndex = index;
		invalidate();
	}

	/**
	 * This overload takes the segment listener and is separate from View's own setOnClickListener.
	 */
	public void setOnClickListener(OnClickListenerSegmentedButton listener) {
		this.listener = listener;
	}

	/**
	 * 40dp high unless the layout says otherwise; wide enough for every title when wrapped.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float padding = 16 * density;
		float widest = 0;
		for (String title : buttons) {
			widest = Math.max(widest, textPaint.measureText(title));
		}
		// Every segment gets the widest title's room: titles of 40px and 60px at density 2 give
		// (60 + 32) * 2 = 184px.
		int width = (int) Math.ceil((widest + padding) * buttons.size());
		int height = (int) (40 * density);
		// resolveSize uses an exact size from the layout as given and caps the wanted size at an
		// at-most limit.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = buttons.size();
		if (count == 0) {
			return;
		}
		// Segments split the real width evenly, whatever the titles' lengths.
		float buttonWidth = (float) getWidth() / count;
		float height = getHeight();
		// Centres the text vertically from the font's ascent and descent.
		float textY = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = 0; i < count; i++) {
			float left = i * buttonWidth;
			boolean pushed = i == pushedIndex;
			fillPaint.setColor(pushed ? PUSHED_COLOR : NORMAL_COLOR);
			canvas.drawRect(left, 0, left + buttonWidth, height, fillPaint);
			canvas.drawRect(left, 0, left + buttonWidth, height, borderPaint);
			textPaint.setColor(pushed ? Color.WHITE : Color.BLACK);
			canvas.drawText(buttons.get(i), left + buttonWidth / 2, textY, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false with no titles lets touches go to the views behind.
		if (buttons.isEmpty()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Scales x to a segment: at width 300 with 3 titles, x = 250 gives 250 * 3 / 300 = 2.
			int index = (int) (event.getX() * buttons.size() / getWidth());
			// Clamping covers a finger lifted outside the view: x = 300 would give 3, which
			// becomes 2.
			pushedIndex = Math.max(0, Math.min(buttons.size() - 1, index));
			invalidate();
			performClick();
		}
		// Accepting ACTION_DOWN here is what lets the later ACTION_UP reach this view.
		return true;
	}

	/**
	 * Reports the pushed button to the listener; a tap pushes the button under it first.
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		// A click that comes from accessibility rather than a touch reports the segment that is
		// already pushed, if there is one.
		if (listener != null && pushedIndex >= 0) {
			listener.onClick(pushedIndex);
		}
		return true;
	}
}
