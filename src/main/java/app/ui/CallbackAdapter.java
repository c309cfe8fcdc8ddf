package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import accessibility.ViewCommand;

import app.voucher.IntCallback;
import app.voucher.VoucherHelper;

import base.ActionCallback;
import base.Failures;

import core.ChildLayoutParams;

import fragment.FragmentHost;
import fragment.MenuProviderEntry;

import http.HttpStack;

import id.cytenor.BandwidthUsageActivity;
import id.cytenor.CheckVoucherActivity;
import id.cytenor.PrintVoucherRecyclerViewActivity;
import id.cytenor.R;
import id.cytenor.TransactionActivity;
import id.cytenor.TransactionHistoryActivity;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.SlideStateListener;

import loader.LoaderSupport;

import menu.CascadingPopup;
import menu.MenuCallback;
import menu.MenuContainer;
import menu.MenuEntry;
import menu.PopupMenuInfo;
import menu.PresenterCallback;
import menu.SubMenuContainer;

import network.ApiError;
import network.CacheWorker;
import network.ErrorCallback;
import network.NetworkQueue;
import network.NetworkWorker;

import org.json.JSONObject;

import profile.DiagnosticsListener;

import requests.DiskCache;

import sheet.InsetsCallback;
import sheet.SheetDialog;

import support.MultiHandler;

import text.TextViewHelper;

import util.ObjectUtils;

import viewcompat.DirectionHelper;
import viewcompat.InsetsHelper;
import viewcompat.InsetsImpl;
import viewcompat.InsetsListener;
import viewcompat.ViewHelper;
import viewcompat.WindowInsetsState;

import viewmodel.ModelExtras;
import viewmodel.ModelInitializer;

import widget.ActionPresenter;
import widget.HoverListener;
import widget.MenuItemClickHandler;
import widget.StateListener;
import widget.ToolbarMenuHandler;

/**
 * Shared callback class; {@code kind} selects the target it serves.
 */

public class CallbackAdapter implements
      InsetsListener,
      ViewCommand,
      androidx.lifecycle.u0_2,
      SlideStateListener,
      OnChartValueSelectedListener,
      IntCallback,
      ErrorCallback,
      StateListener,
      DiagnosticsListener,
      PresenterCallback,
      MenuCallback,
      HoverListener {


   /**
    * Process-wide singleton built by getInstance. The static context keeps the Context from the
    * first caller, and createLoader reads it.
    */
   public static CallbackAdapter instance;
   public static Context context;

   public Object target;
   /**
    * kind decides which interface methods this object serves and what target is cast to. Calling a
    * method meant for another kind fails with ClassCastException.
    */
   public final int kind;

   public CallbackAdapter(int kind) {
      this.kind = kind;
   }

   public CallbackAdapter(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Kinds 2 and 3 belong to these wrapping constructors, and target is the helper rather than the
    * view itself.
    */
   public CallbackAdapter(TextView mTv) {
      kind = 3;
      target = new TextViewHelper(mTv);
   }

   public CallbackAdapter(EditText editText) {
      kind = 2;
      target = new MultiHandler(editText);
   }

   // one-time initialization
   public static synchronized CallbackAdapter getInstance(Context context_) {
      // Synchronized so that two first callers cannot each build a queue and start two sets of
      // worker threads.
      if (null == instance) {
         // The target starts null, so createLoader below builds a queue instead of returning
         // early.
         CallbackAdapter adapter = new CallbackAdapter(0);
         // Must be assigned before createLoader runs, because createLoader reads it.
         context = context_;
         adapter.target = adapter.createLoader();
         instance = adapter;
      }
      return instance;
   }

   // reads the stored token from the "pref" preferences
   public static String getStoredToken(Context context) {
      SharedPreferences sharedPreferences = context.getApplicationContext()
            .getSharedPreferences("pref", Context.MODE_PRIVATE);
      return sharedPreferences.getString("token", "");
   }

   // builds the request queue once and starts its worker threads
   public NetworkQueue createLoader() {
      if (target == null) {
         Context appContext = context.getApplicationContext();

         HttpStack hurlStack = new HttpStack(14);
         MultiHandler stack = new MultiHandler(hurlStack);

         appContext = appContext.getApplicationContext();
         MultiHandler cacheSource = new MultiHandler(28, appContext);
         NetworkQueue queue = new NetworkQueue(new DiskCache(cacheSource), stack);

         // stop any running workers before starting new ones
         CacheWorker cacheWorker = queue.cacheWorker;
         // Stops any workers the queue already holds before replacing them, so two threads never
         // serve the same queues. Null slots are skipped.
         if (cacheWorker != null) {
            cacheWorker.quit = true;
            cacheWorker.interrupt();
         }
         for (NetworkWorker worker : queue.networkWorkers) {
            if (worker != null) {
               worker.quit = true;
               worker.interrupt();
            }
         }
         (queue.cacheWorker = new CacheWorker(queue.cacheQueue, queue.networkQueue, queue.cache, queue.delivery)).start();
         // One network worker per slot, so the length of networkWorkers fixes the network thread
         // count.
         for (int i = 0; i < queue.networkWorkers.length; i++) {
            NetworkWorker worker = new NetworkWorker(queue.networkQueue, queue.network, queue.cache, queue.delivery);
            queue.networkWorkers[i] = worker;
            worker.start();
         }
         // Stored only after every thread has started. Later calls return this queue.
         target = queue;
      }

      return (NetworkQueue) target;
   }

   public void setLoading(boolean loading) {
      // Kind 14 targets a VoucherClickListener, and every other kind is treated as a
      // HistoryCallback. isBusy mirrors loading, and the dialog click listeners check it to drop
      // repeat taps.
      switch (kind) {
         case 14:
            CheckVoucherActivity activity = ((VoucherClickListener) target).activity;
            activity.isBusy = loading;
            if (activity.progressBar != null) {
               activity.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
            if (activity.resultReprintButton != null) {
               activity.resultReprintButton.setEnabled(!loading);
            }
            break;
         default:
            TransactionHistoryActivity activity1 = ((HistoryCallback) target).activity;
            activity1.loaded = loading;
            activity1.setProgressVisible(loading);
      }
   }

   public void refresh() {
      FragmentHost host = (FragmentHost) target;
      host.manager.update();
   }

   @Override
   public boolean onSubMenuSelected(
         MenuContainer subMenu) {
      ActionPresenter presenter = (ActionPresenter) target;
      // The presenter's own root menu is not forwarded and returns false. A submenu records its
      // item id first, then returns false when there is no callback.
      if (subMenu != presenter.menu) {
         SubMenuContainer m = (SubMenuContainer) subMenu;
         presenter.openSubMenuId = m.item.itemId;
         PresenterCallback cb = presenter.callback;
         return cb != null && cb.onSubMenuSelected(subMenu);
      }
      return false;
   }

   @Override
   public void onMenuModeChanged(MenuContainer menu,
                                 boolean allMenusAreClosing) {
      // A closing submenu closes the whole tree from its root before the callback hears of it.
      if (menu instanceof SubMenuContainer) {
         ((SubMenuContainer) menu).parentMenu.getRootMenu().close(false);
      }
      PresenterCallback cb = ((ActionPresenter) target).callback;
      if (cb != null) {
         cb.onMenuModeChanged(menu, allMenusAreClosing);
      }
   }

   @Override
   public boolean onSwipeDismiss(View child) {
      SwipeDismissBehavior sdb = (SwipeDismissBehavior) target;
      boolean dismiss = sdb.v(child);
      // Only when the child is accepted is it moved one full width sideways and made transparent.
      if (dismiss) {
         boolean isRtl = DirectionHelper.getLayoutDirection(child) == 1;
         int direction = sdb.d_3;
         // START_TO_END under RTL and END_TO_START under LTR both move left. For example, a 300 px
         // child in LTR with END_TO_START is offset by -300.
         final boolean swipeLtr =
               (direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl)
                     || (direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START
                     && !isRtl);
         final int offset = swipeLtr ? -child.getWidth() : child.getWidth();
         ViewHelper.offsetHorizontal(
               child, offset);
         child.setAlpha(0);
      }
      return dismiss;
   }

   @Override
   public void onMenuItemOpened(
         MenuContainer parentMenu,
         MenuEntry item) {
      CascadingPopup cascadingMenuPopup = ((CascadingPopup) target);
      // Clears every pending delayed open on this handler, so only the most recently entered item
      // can open its submenu.
      cascadingMenuPopup.handler.removeCallbacksAndMessages(null);
      int menuIndex = -1;
      for (int i = 0, count = cascadingMenuPopup.menuInfos.size(); i < count; i++) {
         if (parentMenu == ((PopupMenuInfo) cascadingMenuPopup.menuInfos.get(i)).menu) {
            menuIndex = i;
            break;
         }
      }
      // A parent menu that is not in menuInfos gets nothing scheduled.
      if (menuIndex == -1) {
         return;
      }
      int nextIndex = menuIndex + 1;
      // nextInfo is null when parentMenu is the last open level.
      PopupMenuInfo nextInfo =
            nextIndex < cascadingMenuPopup.menuInfos.size()
                  ? (PopupMenuInfo) cascadingMenuPopup.menuInfos.get(nextIndex) : null;
      DownloadTask runnable =
            new DownloadTask(this, nextInfo, item, parentMenu, 2);

      Handler handler = cascadingMenuPopup.handler;
      // parentMenu is the message token, so onMenuItemDismissed can cancel just this menu's
      // pending open. It runs 200 ms from now on the uptime clock.
      handler.postAtTime(runnable, parentMenu, SystemClock.uptimeMillis() + 200);
   }

   @Override
   public void onMenuItemDismissed(
         MenuContainer menu,
         MenuItem selectedMenuItem) {
      CascadingPopup cascadingMenuPopup = ((CascadingPopup) target);
      // Removes only callbacks posted with this menu as token.
      cascadingMenuPopup.handler.removeCallbacksAndMessages(menu);
   }

   @Override
   public boolean onMenuItemPrepared(
         MenuContainer menu,
         MenuItem selectedMenuItem) {
      MenuItemClickHandler presenter = ((ActionMenuView) target).z;
      if (presenter != null) {
         CopyOnWriteArrayList<MenuProviderEntry> list =
               (CopyOnWriteArrayList<MenuProviderEntry>) ((ToolbarMenuHandler) presenter).toolbar.menuHost.providers;

         // Providers are asked in list order, and the first that handles the item ends the walk
         // with true. Iterating a CopyOnWriteArrayList sees a snapshot, so providers added or
         // removed meanwhile do not disturb the loop.
         for (MenuProviderEntry callback : list) {
            if (callback.host.handleMenuItem()) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public void onMenuClosed(MenuContainer menu) {
      ToolbarMenuHandler presenter = ((ActionMenuView) target).u;
      if (presenter != null) {
         presenter.onMenuClosed(menu);
      }
   }

   @Override
   public void onInstallResult(int resultCode, Object extra) {
      String resultMessage = "";
      // Code 9 and unknown codes leave the message empty.
      switch (resultCode) {
         case 1:
            resultMessage = "RESULT_INSTALL_SUCCESS";
            break;
         case 2:
            resultMessage = "RESULT_ALREADY_INSTALLED";
            break;
         case 3:
            resultMessage = "RESULT_UNSUPPORTED_ART_VERSION";
            break;
         case 4:
            resultMessage = "RESULT_NOT_WRITABLE";
            break;
         case 5:
            resultMessage = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
            break;
         case 6:
            resultMessage = "RESULT_BASELINE_PROFILE_NOT_FOUND";
            break;
         case 7:
            resultMessage = "RESULT_IO_EXCEPTION";
            break;
         case 8:
            resultMessage = "RESULT_PARSE_EXCEPTION";
            break;
         case 10:
            resultMessage = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
            break;
         case 11:
            resultMessage = "RESULT_DELETE_SKIP_FILE_SUCCESS";
            break;
      }

      // Codes 6 to 8 log as errors and cast extra to Throwable, so callers must pass a Throwable
      // or null with them. Other codes log at debug level.
      if ((resultCode == 6) ||
            (resultCode == 7) ||
            (resultCode == 8)) {
         Log.e("ProfileInstaller", resultMessage, (Throwable) extra);
      } else {
         Log.d("ProfileInstaller", resultMessage);
      }

      ((ProfileInstallReceiver) target).setResultCode(resultCode);
   }

   @Override
   public void onDiagnosticCompressed() {
      Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
   }

   @Override
   public WindowInsetsState onApplyWindowInsets(View view,
                                                WindowInsetsState insets) {
      // default handles SheetDialog and runs for every kind except 4, which handles
      // CoordinatorLayout.
      switch (kind) {
         default:
            SheetDialog dialog = ((SheetDialog) target);
            BottomSheetBehavior behavior = dialog.behavior;
            // The previous insets callback is removed before a new one is built, so the behaviour
            // never keeps callbacks for stale insets.
            if (dialog.insetsCallback != null) {
               behavior.W.remove(dialog.insetsCallback);
            }

            dialog.insetsCallback = new InsetsCallback(dialog.container, insets);
            dialog.insetsCallback.apply(dialog.getWindow());
            if (!behavior.W.contains(dialog.insetsCallback)) {
               behavior.W.add(dialog.insetsCallback);
            }
            break;
         case 4:
            CoordinatorLayout layout = (CoordinatorLayout) target;
            InsetsImpl insetsImpl = insets.impl;
            // Skipped when the insets equal the stored ones, so identical dispatches cause no
            // relayout. Drawing is switched off only with no top inset and no background.
            if (!ObjectUtils.equal(layout.n, insets)) {
               layout.n = insets;
               layout.o = insets.getTopInset() > 0;
               layout.setWillNotDraw(!layout.o && layout.getBackground() == null);
               if (!insetsImpl.isConsumed()) {
                  int childCount = layout.getChildCount();
                  for (int i = 0; i < childCount; i++) {
                     View child = layout.getChildAt(i);
                     if (InsetsHelper.getFitsSystemWindows(child)
                           && ((ChildLayoutParams) child.getLayoutParams()).behavior != null
                           && insetsImpl.isConsumed()) {
                        break;
                     }
                  }
               }
               layout.requestLayout();
            }
      }
      // Both branches return the insets unchanged.
      return insets;
   }

   @Override
   public void onSlideStateChanged(int newState) {

   }

   @Override
   public void onStateChanged(int newState) {

   }


   /// print callback
   @Override
   public void onProgress(int callbackCode) {
      PrintTask task = ((PrintTask) target);
      DownloadTask downloadTask = (DownloadTask) task.target;
      ((PrintVoucherRecyclerViewActivity) downloadTask.context).setPrinting(false);
      // The printing flag is cleared whatever the outcome. Feedback is shown only while the
      // activity is alive, since a dialog cannot be shown on a finishing or destroyed activity.
      // Code 1 means success, and anything else is a failure.
      if (!((PrintVoucherRecyclerViewActivity) downloadTask.context).isFinishing() &&
            !((PrintVoucherRecyclerViewActivity) downloadTask.context).isDestroyed()) {

         if (callbackCode == 1) {
            Toast.makeText((PrintVoucherRecyclerViewActivity) downloadTask.context,
                  R.string.pv_reprint_success, Toast.LENGTH_SHORT).show();
         } else {
            VoucherHelper.showErrorDialog(
                  ((PrintVoucherRecyclerViewActivity) downloadTask.context),
                  ((PrintVoucherRecyclerViewActivity) downloadTask.context).
                        getString(R.string.print_failed));
         }
      }
   }


   /// bandwidth usage
   @Override
   public void onNothingSelected() {
      BandwidthUsageActivity activity = ((BandwidthUsageActivity) target);
      activity.chartSelectionText.setText(R.string.bw_chart_tap_hint);
   }

   @Override
   public void onValueSelected(Entry e, Highlight h) {
      BandwidthUsageActivity activity = ((BandwidthUsageActivity) target);
      ArrayList<JSONObject> series = activity.seriesItems;
      // X is rounded to the nearest series index, so 2.6 selects item 3. An index outside the
      // series leaves the text unchanged.
      int index = Math.round(e.getX());
      if (index >= 0 && index < series.size()) {
         JSONObject item = series.get(index);
         String label = BandwidthUsageActivity.formatDateLabel(item.optString("t", ""), activity.granularity);
         double download = item.optDouble("dl", 0);
         double upload = item.optDouble("ul", 0);
         // A missing total falls back to dl plus ul; dl 300 and ul 200 give 500.
         double total = item.optDouble("total", download + upload);
         int sessions = item.optInt("sessions", 0);
         int onlinePeak = item.optInt("online_peak", 0);
         activity.chartSelectionText.setText(activity.getString(R.string.bw_chart_selected,
               label,
               BandwidthUsageActivity.formatBytes(total),
               BandwidthUsageActivity.formatBytes(download),
               BandwidthUsageActivity.formatBytes(upload),
               sessions,
               onlinePeak));
      }
   }


   /// transaction request error callback
   @Override
   public void onPurchaseResult(ApiError error) {
      TransactionActivity activity = ((TransactionActivity) target);
      VoucherHelper.handleRequestError(activity, error,
            new ActionCallback(19, this));
   }


   /// view model factory
   @Override
   public androidx.lifecycle.r0_2 b(Class modelClass) {
      // Always throws, so models can only be built through p with extras.
      throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
   }

   @Override
   public androidx.lifecycle.r0_2 p(
         Class modelClass, ModelExtras extras) {
      LoaderSupport.LoaderModel viewModel = null;
      // Every matching initializer yields a new LoaderModel, whatever modelClass asks for. With no
      // match the call goes to Failures.fail and null is returned.
      for (ModelInitializer initializer : (ModelInitializer[]) target) {
         if (initializer.modelClass.equals(modelClass)) {
            viewModel = new LoaderSupport.LoaderModel();
         }
      }
      if (viewModel != null) {
         return viewModel;
      }
      String msg = "No initializer set for given class ".concat(modelClass.getName());
      Failures.fail(msg);
      return null;
   }

}
