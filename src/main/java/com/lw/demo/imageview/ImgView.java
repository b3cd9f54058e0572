/*
 * Places the image by its centre point. Relay sizes the layout params, records a default centre
 * and size, and frames the view around that centre. MoveTo recentres the view at its current size,
 * and SetDefault puts back the frame Relay recorded, which stays at zero until Relay runs.
 */
package com.lw.demo.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImgView extends ImageView {

	private int Now_x = 0;
	private int Now_y = 0;

	private int Width = 0;
	private int Height = 0;

	private int default_x = 0;
	private int default_y = 0;
	private int default_width = 0;
	private int default_height = 0;

	private ViewGroup.LayoutParams layout = null;

	public ImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置图片的Layout
	 * @param x       中心X坐标
	 * @param y       中心Y坐标
	 * @param width   图片要显示宽度
	 * @param height  图片要显示高度
	 */
	public void Relay(int x, int y, int width, int height) {
		layout = getLayoutParams();
		// The size goes into the layout params as well as the frame, so the next layout pass keeps
		// it.
		layout.width = width;
		default_width = width;
		layout.height = height;
		default_height = height;
		default_x = x;
		default_y = y;
		// Half sizes use integer division: x=100 and width=41 give left 80 and right 120, so an
		// odd size loses one pixel.
		this.setFrame(x - width / 2, y - height / 2, width / 2 + x, height / 2
				+ y);
		invalidate();
	}

	/**
	 * 刷新
	 */
	public void Invalidate() {
		invalidate();
	}

	/**
	 * 移动图片坐标
	 * @param x  移动后的X坐标点
	 * @param y  移动后的Y坐标点
	 */
	public void MoveTo(int x, int y) {
		Now_x = x;
		Now_y = y;
		// This uses the current on-screen size, so a move keeps whatever size Relay or SetDefault
		// last set.
		this.setFrame(x - this.getWidth() / 2, y - this.getHeight() / 2,
				this.getWidth() / 2 + x, this.getHeight() / 2 + y);
		invalidate();
	}

	/**
	 * 设置为初始化位置长宽
	 * @param need  true初始化位置长宽
	 */
	public void SetDefault(boolean need) {
		if (need) {
			this.setFrame(default_x - default_width / 2, default_y - default_height
					/ 2, default_x + default_width / 2, default_y + default_height / 2);
		}
		invalidate();
	}
}
