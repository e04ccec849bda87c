// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Draws a pie: one slice per series item, its angle from its share of the series total, coloured
 * by the series renderers in order, from the start angle, with the category labels on the slices.
 */
public class GraphicalView extends View {
	private final CategorySeries series;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public CategorySeries getSeries() {
		return series;
	}

	public DefaultRenderer getRenderer() {
		return renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double total = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			total += series.getValue(i);
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float radius = Math.min(centerX, centerY) * renderer.getScale();
		RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		paint.setTextSize(renderer.getLabelsTextSize());
		float angle = renderer.getStartAngle();
		for (int i = 0; i < series.getItemCount(); i++) {
			float sweep = (float) (series.getValue(i) / total * 360);
			paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);
			if (renderer.isShowLabels()) {
				double middle = Math.toRadians(angle + sweep / 2);
				paint.setColor(renderer.getLabelsColor());
				canvas.drawText(series.getCategory(i), centerX + (float) Math.cos(middle) * radius * 0.6f,
						centerY + (float) Math.sin(middle) * radius * 0.6f, paint);
			}
			angle += sweep;
		}
	}
}
