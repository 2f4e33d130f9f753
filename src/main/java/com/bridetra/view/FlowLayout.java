/*
 * A ViewGroup that places children left to right and starts a new row when the next child, margins
 * included, would pass the inner width. onMeasure and onLayout apply the same wrapping rule, the
 * first to add up the size and the second to place each child, so the two must be changed
 * together. The LayoutParams overrides give every child MarginLayoutParams, which both passes cast
 * to.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下就换行，子View的margin有效
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Inner width available to each row; when the parent sets no limit, rows never wrap.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int lineWidth = 0, lineHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With 0 width used, each child may take up to a whole row, minus the padding and its
			// own margins.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A row breaks only if it already holds a child, so a child wider than the row gets a
			// row of its own. Example: a max of 300 with children of 120, 120 and 100 gives 340 at
			// the third, which therefore starts row two.
			if (lineWidth + childWidth > maxWidth && lineWidth > 0) {
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			// The widest row so far becomes the content width.
			width = Math.max(width, lineWidth);
		}
		// The last row's height is added after the loop; with no children the height is just the
		// padding.
		height += lineHeight;
		// resolveSize caps the result at an AT_MOST limit and uses an EXACTLY size as given.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the final width from the parent, which can differ from the width seen during
		// measuring.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int left = 0, top = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (left + childWidth > maxWidth && left > 0) {
				top += lineHeight;
				left = 0;
				lineHeight = 0;
			}
			// Margins offset the child inside its slot, while the slot's width already includes
			// both margins.
			int cl = getPaddingLeft() + left + lp.leftMargin;
			int ct = getPaddingTop() + top + lp.topMargin;
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params of any other type are replaced through
		// generateLayoutParams(ViewGroup.LayoutParams), which keeps the casts valid.
		return p instanceof MarginLayoutParams;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Lets children declared in XML use layout_margin attributes.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}
}
