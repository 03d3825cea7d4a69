package com.zs.player.waveform;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PcmWaveform {

	
	private ArrayList<Short> inBuf = new ArrayList<Short>();
	private ArrayList<byte []> write_data = new ArrayList<byte[]>();
	/** 录音线程读到的数据, 波形只从这里取, 不再自己读录音 */
	private LinkedBlockingQueue<byte[]> recorded = new LinkedBlockingQueue<byte[]>();
	
	private boolean isRecording = false;
	private AudioRecord audioRecord;
	
	/**
	 * Decimation step in bytes between kept samples; larger values give a sparser, cheaper
	 * waveform.
	 */
	public int rateX = 352;
	public int rateY = 0;
	public int baseLine=0;
	int sampleRateInHz = 44100;
	int recBufSize;
	long c_time;
	/**
	 * Minimum milliseconds between redraws, about 15 frames per second.
	 */
	int draw_time=66;
	int divider = 1;			//画线的时候的单元间隔
	
	
	/**
	 * Starts a background task that draws the buffers the writer hands over (write); recBufSize must
	 * be at least 2 so buffer[i + 1] stays in range.
	 */
	public void Start(AudioRecord audioRecord,int recBufSize,SurfaceView sfv,Paint mPaint){
		
		this.audioRecord = audioRecord;
		isRecording = true;
		new RecordTask(audioRecord,  recBufSize,sfv,mPaint).execute();	
	}
	
	/** The writer hands over each buffer it has just read (size bytes of data). */
	public void write(byte[] data, int size) {
		if (isRecording && size > 0) {
			recorded.offer(Arrays.copyOf(data, size));
		}
	}

	/**
	 * Stopping clears the flag and the buffers not yet drawn; the task exits within its wait for the next one.
	 */
	public void Stop(){
		recorded.clear();
		isRecording = false;
		inBuf.clear();
	}
	
	class RecordTask extends AsyncTask<Object, Object, Object> {
		private AudioRecord audioRecord ;
		private int recBufSize;
		private SurfaceView sfv; 
		private Paint mPaint;
		byte[] buffer;
	    public RecordTask(AudioRecord audioRecord,int recBufSize,SurfaceView sfv,  Paint mPaint ) {
	    	this.audioRecord = audioRecord;
	    	this.recBufSize = recBufSize;
	    	this.sfv = sfv;
	    	this.mPaint = mPaint;
	    }

		@Override
		protected Object doInBackground(Object... params) {
			try {
				buffer = new byte[recBufSize];
				while (isRecording ) {
					// only the writer reads the recorder: each of its buffers is drawn here
					byte[] read = recorded.poll(100, TimeUnit.MILLISECONDS);
					if (read == null) {
						continue;
					}
					int bufferReadResult = Math.min(read.length, recBufSize);
					System.arraycopy(read, 0, buffer, 0, bufferReadResult);
					synchronized (inBuf) {
						// One sample every rateX bytes. Example: 4096 bytes read, rateX 352 gives
						// t = 11 samples.
						int t = bufferReadResult/rateX ;
						for(int i = 0; i < t * rateX;i+=rateX){
							// 小端16位采样: 高字节在后
							inBuf.add((short) (buffer[i + 1] << 8 | (buffer[i] & 0xff)));
							
						}
					}
					publishProgress();
					// The same buffer array is added every time and overwritten by the next read,
					// so all entries of write_data share one array.
					if (AudioRecord.ERROR_INVALID_OPERATION != bufferReadResult) {
						synchronized (write_data) {
							write_data.add(buffer);
						}
					}
				}
			} catch (Throwable t) {
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// Throttles drawing to draw_time; progress events that arrive sooner are skipped.
			long time = new Date().getTime();
			if (time - c_time >= draw_time) {
				ArrayList<Short> tmpBuf = new ArrayList<Short>(); 
					synchronized (inBuf) {
						if(inBuf.size()==0)return;
						// Drops the oldest samples so at most one sample per divider pixels of
						// view width remains, keeping the newest at the right edge.
						while(inBuf.size() > sfv.getWidth()/divider){
							inBuf.remove(0);
						}
						// Copied under the lock so drawing does not block the reader thread.
						tmpBuf =(ArrayList<Short>) inBuf.clone();
					}
					SimpleDraw(tmpBuf,baseLine);
				c_time = new Date().getTime();
			}
			
			super.onProgressUpdate(values);
		}
		
		void SimpleDraw(ArrayList<Short> buf,int base) {
			// rateY is computed once from the view height. Example: height 500 gives rateY 100, so
			// a peak of 32767 is drawn about 327 px from centre. The centre base only applies on
			// that first call; later calls use the baseLine passed in.
			if(rateY == 0){
				rateY = (50000 / sfv.getHeight());
				base = sfv.getHeight()/2;
			}
			Canvas canvas = sfv.getHolder().lockCanvas(
					new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));
			if (canvas == null) { // 画面尚未创建或已销毁
				return;
			}
			canvas.drawColor(Color.WHITE);

			// Right-aligns the trace: samples occupy the last buf.size()*divider pixels and a flat
			// line fills the left.
			int start = sfv.getWidth() - buf.size()*divider;
			int py = base;
			if(buf.size()>0){
				py += buf.get(0) / rateY;
			}
			canvas.drawLine(0, base, start-divider, base, mPaint);
			int y;
			for (int i = 0; i < buf.size(); i++) {
			     y = buf.get(i) /rateY+base;
				canvas.drawLine(i * divider - divider + start, py, i * divider+start, y, mPaint);
				py = y;
			} 
			sfv.getHolder().unlockCanvasAndPost(canvas);
		}
		
		private void initDrawWaveform(byte[] data) {
			Canvas canvas = sfv.getHolder().lockCanvas(new Rect(0, 0,sfv.getWidth(), sfv.getHeight()));
			drawWaveform(canvas, mPaint, data.length, canvas.getWidth(), 10,
					100, data, 10);
			sfv.getHolder().unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * 绘制波形（pcm）
	 * 
	 * @param canvas
	 *            画布
	 * @param mPaint
	 *            画笔
	 * @param dataLen
	 *            数据长度
	 * @param canvsWidth
	 *            画布宽度
	 * @param canvsOriginX
	 *            画布的相对x轴
	 * @param viewWidth
	 *            视图宽度
	 * @param data
	 *            pcm数据
	 * @param x_axis
	 *            振幅缩放比例
	 */
	private void drawWaveform(Canvas canvas, Paint mPaint, int dataLen,
			int canvsWidth, long canvsOriginX, int viewWidth, byte[] data,
			int x_axis) {
		// 点的间距
		int vPointStep;
		// 数据的间距
		int vDataSetp;
		// 数据点
		int vDataIdx;
		// 上一条线的终点坐标
		int startX, startY;
		// 当前值
		int vCurVal;
		int vPlusVal, vNegaVal;
		// 数据点对应多个像素点, 此时的像素点与像素点之间还要预留一些空位
		int dataHole;
		dataHole = 1; // 默认不留空位

		// With more data than pixels each pixel aggregates dataLen/canvsWidth samples; otherwise
		// each sample spans canvsWidth/dataLen pixels. Example: 1000 bytes on 250 px gives 4 per
		// pixel.
		if (dataLen >= canvsWidth) {
			// 数据较多时, 一个像素有多个值
			vPointStep = 1;
			vDataSetp = dataLen / canvsWidth; // 几个数据对应一个值
			vDataIdx = -(int) canvsOriginX; // 数据起点
		} else {
			// 数据较少时, 一个数据占多个像素
			vPointStep = canvsWidth / dataLen; // 求一个整数
			vDataSetp = 1;
			vDataIdx = -(int) canvsOriginX / vPointStep;
		}
		startX = startY = 0;
		for (int vPointIdx = 0; vPointIdx < viewWidth; vPointIdx += vPointStep) {
			vPlusVal = vNegaVal = 0;
			for (int j = 0; j < vDataSetp; j += dataHole) {
				int idx = vDataIdx * vDataSetp + j;
				if (idx >= dataLen) {
					break;
				}
				if (idx >= dataLen || idx < 0) {
					vCurVal = 0;
				} else {
					// A byte scaled by x_axis/Short.MAX_VALUE is 0 for any x_axis below about 257,
					// so small scales draw nothing.
					vCurVal = data[idx] * x_axis / Short.MAX_VALUE;
				}

				if (vCurVal > 0) { // 正数
					if (vCurVal > vPlusVal) {
						vPlusVal = vCurVal;
					}
				} else if (vCurVal < 0) { // 负数
					if (vCurVal < vNegaVal) {
						vNegaVal = vCurVal;
					}
				}
			}

			if (canvsWidth > dataLen) {
				// 数据较少时, 从上一个点连线到当前点
				if (vPlusVal > 0) { // 正数
					int y = -vPlusVal;
					canvas.drawLine(startX, startY, vPointIdx, y, mPaint);
					startX = vPointIdx;
					startY = y;
				}
				if (vNegaVal < 0) { // 负数
					int y = -vNegaVal;
					canvas.drawLine(startX, startY, vPointIdx, y, mPaint);
					startX = vPointIdx;
					startY = y;
				}
			} else {
				// 数据较多时, 每个像素画一条竖线
				if (vPlusVal > 0) { // 正数
					canvas.drawLine(vPointIdx, 0, vPointIdx, -vPlusVal, mPaint);
				}
				if (vNegaVal < 0) {// 负数
					canvas.drawLine(vPointIdx, 0, vPointIdx, -vNegaVal, mPaint);
				}
			}
			// Advances one data group per point, so canvsOriginX shifts the start by whole groups.
			vDataIdx++;
		}
	}
}
