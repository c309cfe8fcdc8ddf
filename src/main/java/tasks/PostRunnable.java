package tasks;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.ui.PrintVoucherCallback;
import app.ui.TaskRunnable;

/**
 * Kind 11, on the main looper: shows the loaded logo on the preview of the task's
 * PrintVoucherCallback, or hides the logo view when none could be loaded.
 */
public final class PostRunnable implements Runnable {
    public final TaskRunnable task;
    public final Bitmap bitmap;

    public PostRunnable(TaskRunnable task, Bitmap bitmap, int kind, boolean unused) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        ImageView logo = ((PrintVoucherCallback) this.task.owner).activity.imageViewVoucherLogo;
        if (logo == null) return;
        if (this.bitmap != null) {
            logo.setImageBitmap(this.bitmap);
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }
    }
}
