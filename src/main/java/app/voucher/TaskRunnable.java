package app.voucher;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import compat.AutoScrollController;
import compat.ListScrollHelper;
import compat.ScrollRamp;

import drag.DragHelper;

import java.util.WeakHashMap;

import printer.PrinterConnection;

import viewcompat.ViewAnimationHelper;
import viewcompat.ViewRegistry;

import widget.AutoScrollListView;

public final class TaskRunnable implements Runnable {

	public final Object target;
	public final int kind;

	public TaskRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			((VoucherBatchPrintTask) target).viewModel.A(0, ((VoucherBatchPrintTask) target).count);
			break;

		case 1:
			try {
				// Holds the connection 3000 ms before closing. An interrupt only ends the wait
				// early; the disconnect and release below still run.
				Thread.sleep(3000l);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}

			try {
				((PrinterConnection) target).disconnect();
			} catch (Exception closeEx) {
				// abaikan
			}

			Object lock = VoucherHelper2.lock;

			// waiting is cleared only after the disconnect, under lock. notifyAll wakes every
			// waiter, so no waiting job opens a connection while this one is still open.
			synchronized (lock) {
				VoucherHelper2.waiting = false;
				lock.notifyAll();
			}

			break;

		case 2:
			AutoScrollController controller = (AutoScrollController) target;
			AutoScrollListView list = controller.target;
			ScrollRamp ramp = controller.scroller;

			if (controller.animating) {
				// Restarts the ramp from now. A stopTime of -1 means no stop has been requested.
				if (controller.needsReset) {
					controller.needsReset = false;
					long start = ramp.startTime = AnimationUtils.currentAnimationTimeMillis();
					ramp.stopTime = -1L;
					ramp.deltaTime = start;
					ramp.stopValue = 0.5f;
				}

				// Animation ends once the ramp-down after stopTime has fully elapsed, or when
				// shouldAnimate() says so.
				if (ramp.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration || !controller.shouldAnimate())
					controller.animating = false;
				else {
					if (controller.needsCancel) {
						controller.needsCancel = false;
						long time = SystemClock.uptimeMillis();
						// Action 3 is ACTION_CANCEL. It is sent once so the list drops its own
						// touch handling while auto-scroll drives it.
						MotionEvent cancelEvent = MotionEvent.obtain(time, time, 3, 0.0f, 0.0f, 0);
						list.onTouchEvent(cancelEvent);
						cancelEvent.recycle();
					}

					if (ramp.deltaTime != 0l) {
						long currentTime = AnimationUtils.currentAnimationTimeMillis();
						float sq = ramp.getValueAt(currentTime);
						long deltaT = currentTime - ramp.deltaTime;
						ramp.deltaTime = currentTime;
						// 4sq(1 - sq) peaks at 1 when sq is 0.5 and is 0 at 0 and 1. For example,
						// 16 ms × 1 × velocityY 2 gives 32.
						int delta = (int) (deltaT * (sq * 4.0f + -4.0f * sq * sq) * ramp.velocityY);
						ListScrollHelper.scrollBy(controller.listView, delta);
						WeakHashMap registry = ViewRegistry.entries;

						// Jadwalkan langkah scroll berikutnya pada frame animasi berikutnya.
						ViewAnimationHelper.postOnAnimation(list, this);
						return;
					}

					// A deltaTime of 0 means the ramp was never started.
					throw new RuntimeException("Cannot compute scroll delta before calling start()");
				}
			}
			break;

		default:
			((DragHelper) target).setDragState(0);
			break;
		}
	}
}
