/*
 * Wraps a MediaPlayer in a panel with a play button, a seek bar and two time labels, tracking
 * Stop, Pause and Play in its own state field. loadSource resets the player, sets the source and
 * calls play, which in Stop prepares asynchronously. onPrepared then starts playback and sets
 * Play. setState posts a button refresh to the main-thread handler, and a progress thread is
 * started in the constructor.
 */
package com.lanrorio.sharedviewer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrorio.sharedviewer.R;

import java.io.IOException;

/**
 * ミュージックプレイヤーのView
 */
public class MusicPlayerView extends LinearLayout implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * プレイボタン プレイステートに応じて、ＵＩが変わります。
	 */
	ImageButton playButton;
	/**
	 * メディアプレイヤー
	 */
	MediaPlayer mediaPlayer;
	/**
	 * 全体の時間ビュー
	 */
	TextView durationView;
	/**
	 * 現在の時間ビュー
	 */
	TextView currentTimeView;
	/**
	 * コンテキスト
	 */
	Context context;
	/**
	 * 現在の音楽ファイルのソース
	 */
	String currentSource;
	/**
	 * プレイステート
	 */
	PlayState state = PlayState.Stop;
	/**
	 * 再生位置表示用スレッド
	 */
	Thread progressThread = new PlaybackProgressThread(this);
	/**
	 * Its progress is in milliseconds, since the value goes straight to formatTime and seekTo.
	 */
	SeekBar seekBar;
	/**
	 * 再生完了リスナー
	 */
	MediaPlayer.OnCompletionListener completionListener;
	/**
	 * メインスレッドのハンドラ
	 */
	Handler handler;
	/**
	 * release済みフラグ
	 */
	boolean released = false;

	public MusicPlayerView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		try {
			// Looper.getMainLooper lets setState and stop post UI updates from any thread.
			handler = new Handler(Looper.getMainLooper());
		} catch (Exception e) {

		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.music_player, null);
		addView(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		playButton = (ImageButton) findViewById(R.id.playBtn);
		playButton.setOnClickListener(this);
		currentTimeView = (TextView) findViewById(R.id.curPos);
		durationView = (TextView) findViewById(R.id.duration);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		progressThread.start();
	}

	/**
	 * 再生完了リスナーをセットするメソッド
	 */
	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void setTitle(String title) {
		TextView textView = ((TextView) (findViewById(R.id.music_title)));
		textView.setText(title);
	}

	/**
	 * A null source is ignored. stop resets the player first so setDataSource can be called again,
	 * and play then finds state Stop and prepares.
	 */
	public synchronized void loadSource(String source) throws IOException {
		if (source != null) {
			currentSource = source;
			stop();
			mediaPlayer.setDataSource(source);
			// 音楽ファイルを再生するメソッド
			play();
		}
	}

	/**
	 * プレイステートをセットするメソッド
	 * 
	 * @param newState
	 */
	private void setState(PlayState newState) {
		this.state = newState;
		handler.post(new PlayButtonTask(this));
	}

	/**
	 * 音楽ファイルを再生するメソッド
	 */
	public void play() {
		// From Stop, the state changes to Play only later, in onPrepared; calling this while
		// already in Play does nothing.
		if (state == PlayState.Stop) {
			mediaPlayer.prepareAsync();
		} else if (state == PlayState.Pause){
			mediaPlayer.start();
			setState(PlayState.Play);
		}
	}

	/**
	 * 音楽ファイルを一時停止するメソッド
	 */
	public void pause() {
		mediaPlayer.pause();
		setState(PlayState.Pause);
	}

	/**
	 * 音楽ファイルの再生を完全に停止するメソッド
	 */
	public void stop() {
		handler.post(new TimeResetTask(this));
		mediaPlayer.reset();
		setState(PlayState.Stop);
	}

	/**
	 * リソースの開放を行うメソッド
	 */
	public void release() {
		// The flag makes onPrepared skip starting, so a prepare still pending when the view is
		// released does not begin playback.
		released = true;
		stop();
	}

	/**
	 * 音楽ファイルの再生ボタンをクリックした場合の処理を行うメソッド
	 */
	@Override
	public void onClick(View view) {
		// In Stop the player has been reset and has no source, so the current source is loaded
		// again instead of calling play.
		if (view == playButton) {
			if (state == PlayState.Play) {
				pause();
			} else if (state == PlayState.Stop) {
				try {
					loadSource(currentSource);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				play();
			}
		}
	}

	/**
	 * 外部でも使える実装者がコードの一部に使い回したいときに使う
	 */
	public static String formatTime(int pos) {
		// Example: 3725000 ms is 3725 s, which is 62 min 5 s and then 1 h 2 min, giving
		// "01:02:05"; 65000 ms gives "01:05", because the hour is left out when it is zero.
		int second = pos / 1000; // 1000-->1
		int minute = 0;
		int hour = 0;

		if (second >= 60) {
			minute = second / 60; // 60--->1
			second = second % 60; // 120--->0
		}

		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		// text[h:]m:s
		StringBuilder sb = new StringBuilder();
		String hourStr = hour == 0 ? "" : String.format("%02d", hour) + ":";
		String minuteStr = String.format("%02d", minute);
		String secondStr = String.format("%02d", second);

		sb.append(hourStr).append(minuteStr).append(":").append(secondStr);

		return sb.toString();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (!released) {
			mediaPlayer.start();
			setState(PlayState.Play);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
		currentTimeView.setText("00:00");
		seekBar.setProgress(0);
		if (completionListener != null) {
			completionListener.onCompletion(mp);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Fires for both user drags and code changes, so the label follows the progress thread as
		// well as the finger.
		int currentPos = seekBar.getProgress();
		String timeText = formatTime(currentPos);
		currentTimeView.setText(timeText);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// do nothing.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The player seeks only when the drag ends, not during it.
		int destPos = seekBar.getProgress();
		mediaPlayer.seekTo(destPos);
	}
}
