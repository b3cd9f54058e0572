/*
 * Scales rectangles from a design grid to the screen size given at construction, then attaches
 * each image to a RelativeLayout at that size, with left and top margins as its position.
 * Zoom_List_Pic takes the rectangle from LIST_GRID by the image's index in list, so list must hold
 * the five images in the order LIST_GRID gives.
 */
package com.Wifi;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.List;

/**
 * Lays out images on an 800x480 design grid scaled to the screen, in the same manner as the
 * Capture_* methods of the operating screen.
 */
public class Zoom {
	/**
	 * x, y, width and height on the 800x480 grid, in list screen order: return, photo, video,
	 * photo title, video title.
	 */
	private static final int[][] LIST_GRID = { { 20, 20, 60, 60 }, { 150, 110, 200, 200 },
			{ 450, 110, 200, 200 }, { 150, 330, 200, 50 }, { 450, 330, 200, 50 } };

	private RelativeLayout layout = null;
	private List<ImageView> list = null;
	private int Width = 0;
	private int Height = 0;

	public Zoom(RelativeLayout layout, List<ImageView> list, int Width, int Height) {
		this.layout = layout;
		this.list = list;
		this.Width = Width;
		this.Height = Height;
	}

	/** Lays out list.get(i) in the layout. */
	public void Zoom_List_Pic(int i) {
		int[] grid = LIST_GRID[i];
		Zoom_Pic(layout, list.get(i), grid[0], grid[1], grid[2], grid[3]);
	}

	/** Places the recording dot at the top left. */
	public void Zoom_Rec(RelativeLayout layout, ImageView img) {
		Zoom_Pic(layout, img, 10, 10, 24, 24);
	}

	private void Zoom_Pic(RelativeLayout layout, ImageView imgview, int x, int y, int width,
			int height) {
		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Integer scaling truncates. On a 1280x720 screen the photo image (150, 110, 200, 200)
		// gets width 1280*200/800 = 320, height 720*200/480 = 300, and margins 240 and 165.
		lp.width = Width * width / 800;
		lp.height = Height * height / 480;
		int start_x = Width * x / 800;
		int start_y = Height * y / 480;
		lp.setMargins(start_x, start_y, 0, 0);
		// Removing the view first lets one already in this layout be added again with the new
		// parameters.
		layout.removeView(imgview);
		layout.addView(imgview, lp);
	}
}
