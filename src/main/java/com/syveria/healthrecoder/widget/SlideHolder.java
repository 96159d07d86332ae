package com.syveria.healthrecoder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side-menu container. Child 0 is the menu, child 1 the content. The menu starts hidden;
 * toggle() shows it and slides the content aside by the menu's width, or hides it again.
 */
public class SlideHolder extends FrameLayout {

	public SlideHolder(Context context) {
		super(context);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	/**
	 * Opens the menu when it is closed and closes it when it is open.
	 */
	public void toggle() {
		View menu = getChildAt(0);
		boolean open = menu.getVisibility() != View.VISIBLE;
		menu.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		getChildAt(1).setTranslationX(open ? menu.getWidth() : 0);
	}
}
