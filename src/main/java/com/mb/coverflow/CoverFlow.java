package com.mb.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose children turn about their vertical axis by their distance from the centre: the
 * centred child faces the viewer, the others tilt away up to MAX_ROTATION degrees.
 */
public class CoverFlow extends Gallery {

	private static final int MAX_ROTATION = 60;
	private final Camera mCamera = new Camera();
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

	/**
	 * One child width from the centre gives the full tilt, to the right a negative angle.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		int angle = 0;
		if (childWidth > 0) {
			angle = (int) ((float) (mCoverflowCenter - childCenter) / childWidth * MAX_ROTATION);
			angle = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, angle));
		}
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(angle);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
		return true;
	}
}
