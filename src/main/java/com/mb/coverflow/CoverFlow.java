package com.mb.coverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose children turn about their vertical axis by their distance from the centre: the
 * centred child faces the viewer, the others tilt away, up to MAX_ROTATION degrees one child width
 * off the centre.
 */
public class CoverFlow extends Gallery {

	private static final int MAX_ROTATION = 60;
	/** How far the eye is from the screen, in pixels, for the perspective of a tilted child. */
	private static final float CAMERA_DISTANCE = 576f;
	private int mCoverflowCenter;

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoverflowCenter = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float halfWidth = child.getWidth() / 2f;
		float halfHeight = child.getHeight() / 2f;
		int angle = 0;
		if (child.getWidth() > 0) {
			angle = (int) ((mCoverflowCenter - child.getLeft() - halfWidth) / child.getWidth() * MAX_ROTATION);
			angle = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, angle));
		}
		double radians = Math.toRadians(angle);
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// the rotation about the child's vertical centre line, seen in perspective
		Matrix matrix = t.getMatrix();
		matrix.setValues(new float[] {(float) Math.cos(radians), 0, 0, 0, 1, 0,
				(float) Math.sin(radians) / CAMERA_DISTANCE, 0, 1});
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		return true;
	}
}
