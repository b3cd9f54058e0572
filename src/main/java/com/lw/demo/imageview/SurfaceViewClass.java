/*
 * Draws one bitmap over and over onto a transparent surface from a background thread.
 * surfaceCreated starts the thread, which locks the canvas, stretches the bitmap to the display's
 * pixel size, posts the frame and sleeps, until Stop or surfaceDestroyed sets the volatile isStop
 * flag. Start clears the flag and reuses surfaceCreated.
 */
package com.lw.demo.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 自定义视见类，只进行简单的bitmap画图
 *
 */
public class SurfaceViewClass extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder m_holder = null;

	private Thread SurfaceViewThread = null;  //定义线程
	private Canvas m_canvas = null;      //画布
	private Paint m_paint = null;        //画笔
	private int width;                   //坐标宽
	private int height;                  //坐标高

	private Bitmap bitmap = null;        //定义图片

	protected volatile boolean isStop = false;    //是否停止绘图

	public SurfaceViewClass(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_holder = getHolder();
		m_holder.addCallback(this);

		// The size comes from the whole display, not from this view, so the bitmap is stretched to
		// screen dimensions even when the view is smaller.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		m_paint = new Paint();            //画笔
		m_paint.setColor(Color.BLUE);     //画笔颜色
		m_paint.setAntiAlias(true);       //抗锯齿
		
		m_holder.setFormat(PixelFormat.TRANSPARENT);  //设置格式透明
	}
	
	/**
	 * 设置图片资源
	 * @param bitmap  图片资源
	 */
	public void SetBitmap(Bitmap bitmap) {
		// A null argument is ignored and the previous bitmap stays; until one is set, the loop
		// posts frames without drawing.
		if (bitmap != null) {
			this.bitmap = bitmap;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isStop = false;
		// A new thread is made only when none is alive, so a second call during a live loop starts
		// no second drawing thread.
		if ((SurfaceViewThread == null) || (!SurfaceViewThread.isAlive())) {
			SurfaceViewThread = new Thread() {
				public void run() {
					while (!isStop) {
						m_canvas = m_holder.lockCanvas();
						m_paint = new Paint();
						if ((m_canvas != null) && (bitmap != null)) {
							//设置新的位置，绘图位置
							m_canvas.drawBitmap(bitmap, null, new Rect(0, 0,
									width, height), m_paint);
						}
						// lockCanvas gives null when the surface is unavailable, so unlocking
						// happens only for a canvas that was locked.
						if (m_canvas != null) {
							m_holder.unlockCanvasAndPost(m_canvas);
						}
						try {
							// The 30 ms pause caps the loop at about 33 frames per second.
							sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			SurfaceViewThread.start();
		}
	}
	
	public void Stop(){
		isStop = true;
	}
	
	public void Start(){
		isStop = false;
		surfaceCreated(m_holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop checks the flag only between passes, so it ends after finishing the current
		// one.
		isStop = true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
}
