/*
 * Draws a timeline in a custom View and turns touches on it into playhead and trim-handle drags.
 * The owner pushes times through updatePosition and the playback state through showPlaying,
 * showPaused or showStopped; each call stores the value and invalidates, and Bar.onDraw maps times
 * to x with xOf. On ACTION_DOWN, onTouch picks what to drag by nearness to a handle. ACTION_MOVE
 * places it with timeAt, clamps it and reports it, and ACTION_UP or CANCEL ends the drag. The
 * view's own copy of the times is replaced by the next updatePosition.
 */
package jp.co.tellelio.android.timelapse.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A timeline of a video with a playhead and two trim handles, and the playback state shown in its
 * colour. The owner keeps the times and passes them in; the user's drags come back through the
 * TrimBarListener. Times are in milliseconds.
 */
public final class TrimView {

	/**
	 * These states change only the playhead's colour.
	 */
	private static final int PLAYING = 0;
	private static final int PAUSED = 1;
	private static final int STOPPED = 2;

	/**
	 * What the current touch moves: set on ACTION_DOWN and cleared on ACTION_UP or CANCEL.
	 */
	private static final int DRAG_NONE = 0;
	private static final int DRAG_PLAYHEAD = 1;
	private static final int DRAG_START = 2;
	private static final int DRAG_END = 3;

	private final Bar view;
	private TrimBarListener listener;
	private boolean canReplay;
	private int state = PAUSED;

	private int current;
	private int total;
	private int trimStart;
	private int trimEnd;
	private int dragging = DRAG_NONE;

	public TrimView(Context context) {
		view = new Bar(context);
		float density = context.getResources().getDisplayMetrics().density;
		// Half of this 48 dp height is also the distance within which a touch grabs a handle.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
	}

	public View getView() {
		return view;
	}

	public void setListener(TrimBarListener listener) {
		this.listener = listener;
	}

	/** Whether a stopped video may be played again from the trim start. */
	public void setCanReplay(boolean canReplay) {
		this.canReplay = canReplay;
		view.invalidate();
	}

	public void showPlaying() {
		state = PLAYING;
		view.invalidate();
	}

	public void showPaused() {
		state = PAUSED;
		view.invalidate();
	}

	public void showStopped() {
		state = STOPPED;
		view.invalidate();
	}

	/** Until the video is prepared, total is 0 or less and nothing is drawn. */
	public void updatePosition(int current, int total, int trimStart, int trimEnd) {
		this.current = current;
		this.total = total;
		this.trimStart = trimStart;
		// A trimEnd of 0 or less means no end trim, so the end handle sits at the video's end.
		this.trimEnd = trimEnd > 0 ? trimEnd : total;
		view.invalidate();
	}

	private int timeAt(float x) {
		// Before layout the width is 0; using 1 keeps the division defined. The long product keeps
		// total × x from overflowing, and the result is clamped to 0..total. For example, width
		// 1000 px, total 60000 ms and x 250 give 15000 ms.
		int width = Math.max(view.getWidth(), 1);
		return (int) Math.max(0, Math.min(total, (long) total * (long) x / width));
	}

	private float xOf(int time) {
		// The inverse of timeAt: 15000 ms of 60000 on a 1000 px view gives x 250. With no video
		// yet, every time maps to 0.
		return total <= 0 ? 0 : (float) view.getWidth() * time / total;
	}

	private boolean onTouch(MotionEvent event) {
		// Returning false lets Bar fall back to View's own handling, so no touch is consumed
		// before the video is prepared and a listener is set.
		if (total <= 0 || listener == null) {
			return false;
		}
		float x = event.getX();
		int time = timeAt(x);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float grab = view.getHeight() / 2f;
				// The start handle is tested first, so when both handles are in reach, as with an
				// empty trim, the start handle is taken. Any other point grabs the playhead, which
				// does not move until the first MOVE.
				if (Math.abs(x - xOf(trimStart)) <= grab) {
					dragging = DRAG_START;
				} else if (Math.abs(x - xOf(trimEnd)) <= grab) {
					dragging = DRAG_END;
				} else {
					dragging = DRAG_PLAYHEAD;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging == DRAG_START) {
					// Each handle is kept from crossing the other, and the playhead is kept
					// between them. The first argument to onTrimChanged is the handle just moved.
					trimStart = Math.min(time, trimEnd);
					listener.onTrimChanged(trimStart, trimStart, trimEnd);
				} else if (dragging == DRAG_END) {
					trimEnd = Math.max(time, trimStart);
					listener.onTrimChanged(trimEnd, trimStart, trimEnd);
				} else if (dragging == DRAG_PLAYHEAD) {
					current = Math.max(trimStart, Math.min(trimEnd, time));
					listener.onPositionChanged(current);
				}
				view.invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A tap with no MOVE still reports onTrackingStopped, with no onPositionChanged
				// before it.
				if (dragging == DRAG_PLAYHEAD) {
					listener.onTrackingStopped();
				} else if (dragging != DRAG_NONE) {
					listener.onTrimFinished();
				}
				dragging = DRAG_NONE;
				return true;
			default:
				return false;
		}
	}

	private final class Bar extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Bar(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			paint.setColor(Color.DKGRAY);
			// The track fills the middle third of the height and is drawn even before a video is
			// prepared.
			canvas.drawRect(0, height / 3f, getWidth(), height * 2 / 3f, paint);
			if (total <= 0) {
				return;
			}
			float start = xOf(trimStart);
			float end = xOf(trimEnd);
			paint.setColor(Color.rgb(0xFF, 0x57, 0x22));
			// Layers are drawn as track, trimmed range, 12 px handles, then the 4 px playhead, so
			// the playhead stays on top of a handle it meets.
			canvas.drawRect(start, height / 3f, end, height * 2 / 3f, paint);
			paint.setColor(Color.WHITE);
			canvas.drawRect(start - 6, 0, start + 6, height, paint);
			canvas.drawRect(end - 6, 0, end + 6, height, paint);
			// Green while playing, yellow when paused, red when stopped; blue when a stopped video
			// can be played again.
			int playhead = state == PLAYING ? Color.GREEN : state == PAUSED ? Color.YELLOW : canReplay ? Color.CYAN : Color.RED;
			paint.setColor(playhead);
			float x = xOf(current);
			canvas.drawRect(x - 2, 0, x + 2, height, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches that onTouch does not take go to View's default handling.
			return TrimView.this.onTouch(event) || super.onTouchEvent(event);
		}
	}
}
