/*
 * Draws up to five strings centred in the view: the selected one larger and black, with up to two
 * neighbours above and below in grey. Vertical drags move the selection by whole rows. setData
 * resets the selection to 0.
 */
package com.valvozo.greenbus.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动选择器：选中项居中显示，上下拖动切换
 */
public class PickerView extends View {

	private List<String> dataList = new ArrayList<String>();
	private int selected;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		dataList = data;
		selected = 0;
		invalidate();
	}

	public void setSelected(int index) {
		if (index >= 0 && index < dataList.size()) {
			selected = index;
			invalidate();
		}
	}

	public String GetSlectString() {
		// Returns "" for an empty list instead of indexing into it.
		return dataList.isEmpty() ? "" : dataList.get(selected);
	}

	/** 每一项的高度 */
	private float itemHeight() {
		// Five rows fill the view height; before layout the height is 0, so 40dp is used instead.
		// Example: a height of 300 gives rows of 60.
		return getHeight() > 0 ? getHeight() / 5f : 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		for (int i = -2; i <= 2; i++) {
			int index = selected + i;
			if (index < 0 || index >= dataList.size()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			paint.setTextSize(i == 0 ? h * 0.6f : h * 0.45f);
			// The baseline is the centre plus i rows, plus a third of the text size to lower the
			// text toward the row centre. Example: centre 150, h 60, i 1, size 27 gives 219.
			canvas.drawText(dataList.get(index), getWidth() / 2f, getHeight() / 2f + i * h + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up moves forward. Example: lastY 300, y 170 and row 60 give 130/60,
			// truncated to 2 steps.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				// The clamp keeps selected in range; with an empty list it yields 0.
				selected = Math.max(0, Math.min(dataList.size() - 1, selected + steps));
				// Only the rows consumed are taken off, so in the example lastY becomes 180 and
				// the 10px remainder carries into the next move.
				lastY -= steps * itemHeight();
				invalidate();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
