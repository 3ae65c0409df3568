package de.valbelio.steps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * This class draws the lines for the activity chart.
 */
public class Chart extends View {
	/**
	 * Chart type for portrait orientation: number of horizontal steps.
	 */
	public static final int PORTRAIT = 7;
	
	/**
	 * Chart type for landscape orientation: number of horizontal steps.
	 */
	public static final int LANDSCAPE = 31;

	private Paint paint = new Paint();
	private TreeMap<Integer, List<Integer>> lines;
	private static int stroke = 4;
	private ArrayList<List<Integer>> paths;
	private int parentWidth;
	private int parentHeight;
	/**
	 * Static array for the colors of the activities.
	 */
	private static final String[] COLORS = { "#376cc4", "#41c33e", "#d64727",
			"#8a1c9a" };
	/**
	 * The type of the selected chart. The possible values are defined as
	 * static in this class.
	 */
	private int type;

	/**
	 * @param context
	 *            The context of the view from where the class is called.
	 * @param lines
	 *            The collected course of the activity.
	 * @param type
	 *            The scope of the data.
	 */
	public Chart(Context context, TreeMap<Integer, List<Integer>> lines,
			int type) {
		super(context);
		this.lines = lines;
		this.type = type;
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setStrokeWidth(stroke);
		// Integer division happens before the float conversion, e.g. width 500 with type 7 gives
		// 71. The height is split into 10 units.
		float step = parentWidth / type;
		float point = parentHeight / 10;
		// Each list holds flat pairs x0, y0, x1, y1 and so on. One segment is drawn per
		// consecutive pair, so fewer than four values draw nothing.
		if (lines.size() != 0) {
			paths = new ArrayList<List<Integer>>(lines.values());
			for (int i = 0; i < paths.size(); i++) {
				// Series take colors in ascending key order; COLORS holds four entries.
				paint.setColor(Color.parseColor(COLORS[i]));
				for (int k = 0; k < paths.get(i).size() - 3; k = k + 2) {
					// y is subtracted from the full height so that 0 lies at the bottom and 10 at
					// the top.
					canvas.drawLine(paths.get(i).get(k + 0) * step, 10 * point
							- paths.get(i).get(k + 1) * point, paths.get(i).get(
							k + 2)
							* step, 10 * point - paths.get(i).get(k + 3)
							* point, paint);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Kept for onDraw; they are 0 until the view has been measured.
		parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		parentHeight = MeasureSpec.getSize(heightMeasureSpec);
	}
}
