package com.drateto.appwidget.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.drateto.appwidget.WidgetSTKData;
import com.drateto.appwidget.object.StockAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Speaks the quotes of the widget's stocks: when a stock's price changes, its name and price are
 * played character by character from the sound files (StockAppInfo.soundMap maps a character to
 * the file saved by CommonUtility). One player thread per widget, started and stopped with the
 * widget's sound switch.
 */
public class SoundPlayV3 implements Runnable {

	private final Context context;
	private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>();
	private List<WidgetSTKData> data = new ArrayList<WidgetSTKData>();
	private final List<String> lastPrices = new ArrayList<String>();
	private volatile Thread thread;
	private volatile boolean running = false;

	public SoundPlayV3(Context context) {
		this.context = context;
	}

	/**
	 * True while the player thread runs.
	 */
	public boolean checkThread() {
		return thread != null && thread.isAlive();
	}

	public synchronized void start() {
		if (checkThread())
			return;
		running = true;
		thread = new Thread(this, "WidgetSoundPlay");
		thread.start();
	}

	public synchronized void stop() {
		running = false;
		queue.clear();
		if (thread != null)
			thread.interrupt();
		thread = null;
	}

	/**
	 * The stocks to follow; a stock whose price differs from the one last seen is queued for
	 * speaking while the player runs.
	 */
	public synchronized void setData(List<WidgetSTKData> stks) {
		this.data = stks != null ? stks : new ArrayList<WidgetSTKData>();
		for (int i = 0; i < data.size(); i++) {
			WidgetSTKData stk = data.get(i);
			if (stk == null)
				continue;
			String price = stk.getPrice();
			String last = i < lastPrices.size() ? lastPrices.get(i) : null;
			if (running && last != null && !last.equals(price))
				queue.offer(stk.getName() + price);
			if (i < lastPrices.size())
				lastPrices.set(i, price);
			else
				lastPrices.add(price);
		}
	}

	@Override
	public void run() {
		while (running && Thread.currentThread() == thread) {
			String text = queue.poll();
			if (text == null) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			for (int i = 0; i < text.length() && running && Thread.currentThread() == thread; i++) {
				play(text.charAt(i));
			}
		}
	}

	/**
	 * Plays the sound file of one character, if the map has one and it was saved.
	 */
	private void play(char c) {
		if (StockAppInfo.soundMap == null)
			return;
		String name = StockAppInfo.soundMap.get(c);
		if (name == null)
			return;
		File file = new File(context.getFilesDir(), name);
		if (!file.exists())
			return;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			player.start();
			while (running && Thread.currentThread() == thread && player.isPlaying()) {
				Thread.sleep(20);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			player.release();
		}
	}
}
