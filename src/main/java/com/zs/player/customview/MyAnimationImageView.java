/*
 * Shows bitmap frames on an ImageView in random order. setBitmapRes must be called first: it
 * decodes each resource ID into mframeBitmap and creates the index queue that ShowRandomBitmap
 * draws from. startRandomAnim runs ShowRandomBitmap on a Timer thread, first after 100 ms and then
 * every 150 ms. Each run picks an index and posts it through mHandler, which sets that frame on
 * the thread the Handler was created on. stopAnim cancels the timer and its task.
 */
package com.zs.player.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zs.player.musicplayer.util.ImageUtil;

import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义的动画View，继承自ImageView
 */
public class MyAnimationImageView extends ImageView {

	private int mFrameCount = 0; // 图片的帧数
	private Timer mTimer; // 计时器对象
	private TimerTask mTimerTask; // 计时器任务
	private Bitmap[] mframeBitmap = null; // 放置图片帧的数组
	/**
	 * Whenever it is empty, it is refilled with mFrameCount independent random indexes, and
	 * repeats are allowed.
	 */
	private LinkedList<Integer> mLinkedList = null; // 用来生成随机数，产生随机动画帧
	private int lastImgInt = 0; // 记录上次的动画帧
	private final int animInterval=150;


	private Context context;

	/**
	 * 继承自ImageView的构造函数
	 * */
	public MyAnimationImageView(Context context) {
		super(context);
		this.context=context;
	}
	
	/**
	 * 继承自ImageView的构造函数
	 * */
	public MyAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	/**
	 * 将图片帧资源从资源ID数组上加载到Bitmap数组中，以便使用（可以放到异步线程中加载，来解决加载时阻塞主线程的问题）
	 * @param frameBitmapID
	 */
	public void setBitmapRes(final int[] frameBitmapID){
		
		mFrameCount = frameBitmapID.length; // 加载动画图片帧的数量
		mframeBitmap = new Bitmap[mFrameCount]; // 将图片帧设置进数组中
		for (int i = 0; i < mFrameCount; i++) {
			// 资源ID转成Bitmap图片帧。赋值给mframeBitmap数组
			mframeBitmap[i] = ReadBitMap(context, frameBitmapID[i]);
		}
		mLinkedList = new LinkedList<Integer>();
	}
	
	/**
	 * 将ImageView做成顺序动画
	 */
	public void startNormalAnim() {

		
	}

	/**
	 * 将ImageView做成随机动画
	 */
	public void startRandomAnim() {
		
		// A cancelled Timer cannot be scheduled again, so stopping first nulls both fields and
		// forces fresh ones below; this lets repeated calls restart cleanly.
		stopAnim();
		if (mTimer == null)
			mTimer = new Timer();
		if (mTimerTask == null)
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					ShowRandomBitmap();
				}
			};
		mTimer.schedule(mTimerTask, 100, animInterval);
	}

	/**
	 * 停止动画
	 */
	public void stopAnim() {
		// 停止动画后，需要将计时器取消
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// 停止动画后，需要将计时器任务取消
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 产生随机动画帧
	 */
	public void ShowRandomBitmap() {

		int i;
		// 开始产生随机数。
		if (mLinkedList.size() == 0) {
			// After refilling, control falls through to take the first new index below.
			for (int n = 0; n < mFrameCount; n++) {
				i = new Random().nextInt(mFrameCount); // 产生随机数
				mLinkedList.add(i); // 添加到队列中。
			}
		} else if(mLinkedList.size() == 1){
			// With one index left, it is shown without the repeat check, so the same frame can
			// appear twice in a row.
			lastImgInt = mLinkedList.get(0);
			mLinkedList.remove(0);// 移除块表中的第一个数据
			mHandler.sendMessage(mHandler.obtainMessage(lastImgInt));
			return;
			
		}
		// 将基表中的第一个数据赋值给变量i，并在基表将这个数据移除
		i = mLinkedList.get(0);
		mLinkedList.remove(0); // 移除块表中的第一个数据
		// Example: last shown 2, queue [2,5]. The 2 is dropped and the recursion reaches the
		// one-element branch, which shows 5.
		if (lastImgInt == i) { // 如果上一个动画图片的索引等于现在即将显示的图片索引，则重新产生
			// 重新生成随机动画帧
			ShowRandomBitmap();
		} else {
			lastImgInt = i;// 否则记录本次的索引用于下次判断
			mHandler.sendMessage(mHandler.obtainMessage(i));
		}
	}

	/***
	 * Handler，用以Post动画资源图片Id
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the frame index chosen by ShowRandomBitmap.
			setImageBitmap(mframeBitmap[msg.what]); // 设置动画图片
		}
	};

	/**
	 * 资源ID转成Bitmap图片帧
	 * 
	 * @param resId资源ID
	 * @return Bitmap
	 */
	private Bitmap ReadBitMap(Context context, int resId) {
		return ImageUtil.drawableToBitmap(context.getResources().getDrawable(resId));
	}

}
