/*
 * Chooses, at startup, which server domain NetTool uses. start() sets a countdown of 10 ticks and
 * runs a thread that subtracts one tick every 100 ms. Each clickIncrement resets the countdown. If
 * the countdown reaches zero first, the release domain is applied. If four clicks arrive first, a
 * dialog lists the dev servers and applies the one picked in debug mode. Both paths claim the exit
 * flag with compareAndSet, so only one of them runs, and it ends by sending ON_DEBUG_END to the
 * handler.
 */
package com.vallalia.wagon.wagoncore.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.vallalia.wagon.wagoncore.config.DevServerBean;
import com.vallalia.wagon.wagoncore.config.Model;
import com.vallalia.wagon.wagoncore.config.ModelEnum;
import com.vallalia.wagon.wagoncore.config.ParseConfig;
import com.vallalia.wagon.wagoncore.data.SelectedDomainSave;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.GenerateRequestCode;
import com.vallalia.wagon.wagoncore.tool.NetTool;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DebugManager {

	/**
	 * Total clicks needed to open the dialog. Each click also restarts the countdown, so the gap
	 * between clicks must stay under about one second.
	 */
	private static final int MIN_CLICK_COUNT = 4;

	public static final int TIME_DEBUG = 1000;

	/**
	 * The what value sent to mHandler when either path has finished configuring NetTool.
	 */
	public static final int ON_DEBUG_END = GenerateRequestCode
			.getRequestCode();

	/**
	 * Set once, by the countdown thread or clickIncrement, whichever comes first. Once it is true
	 * the loop ends and further clicks no longer open the dialog.
	 */
	private final AtomicBoolean exit = new AtomicBoolean(false);

	/**
	 * Ticks left before the release path fires. Each tick is about 100 ms, so 10 ticks is roughly
	 * one second.
	 */
	private final AtomicInteger count = new AtomicInteger(0);

	/**
	 * Reset to 0 when the dialog opens.
	 */
	private int click = 0;

	private Activity mActivity = null;
	private Handler mHandler = null;

	public DebugManager(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public void start() {
		resetCount();
		new Thread(new Runnable() {

			public void run() {
				while (!exit.get()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// For example, with no clicks the count goes 10, 9, … 0 over about 1000 ms. It
					// then takes exit unless a click already took it.
					if (count.decrementAndGet() <= 0 && exit.compareAndSet(false, true)) {
						SelectedDomainSave save = SelectedDomainSave
								.getInstance();

						String url = save.getUrlValue();
						// 未保存的domain就使用线上domain
						if (TextUtils.isEmpty(url)) {
							List<DevServerBean> list = ParseConfig
									.getInstance().getDevServerList();
							// If no entry is named PRD_DOMAIN, url stays empty and an empty Domain
							// is applied.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).name
										.equals(ParseConfig.PRD_DOMAIN)) {
									url = list.get(i).url;
									save.saveSelectedDomain(list.get(i));
									break;
								}
							}
						}

						// Release setup: TAIL is false and the model is RELEASE_MODEL. The debug
						// choice sets the opposite values.
						NetTool.TAIL = false;
						NetTool.Domain = url;
						NetTool.CheckUrl = NetTool.Domain
								+ NetTool.PATH_PREFIX;
						Model.getInstance().setShowModel(ModelEnum.RELEASE_MODEL);
						// The message is sent from this background thread and is handled on the
						// handler's own looper.
						mHandler.sendEmptyMessage(ON_DEBUG_END);
						LogTool.i("Domain", "Debugmanager start:"
								+ NetTool.Domain);
						return;
					}
				}
			}
		}).start();
	}

	private void resetCount() {
		count.set(10);
	}

	public void clickIncrement() {
		click++;
		resetCount();
		// The dialog opens only if the countdown has not already claimed exit. After that, clicks
		// only reset count.
		if (click >= MIN_CLICK_COUNT && exit.compareAndSet(false, true)) {
			showDomainDialog();
		}
	}

	private void showDomainDialog() {
		click = 0;
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				mActivity, android.R.layout.simple_expandable_list_item_1);

		final List<DevServerBean> list = ParseConfig.getInstance()
				.getDevServerList();
		for (int i = 0; i < list.size(); i++) {
			// Rows are added in list order, so the which index in onClick points back to the same
			// DevServerBean.
			adapter.add(list.get(i).name + ":" + list.get(i).url);
		}

		AlertDialog dlg = new AlertDialog.Builder(mActivity).setAdapter(
				adapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DevServerBean bean = list.get(which);
						SelectedDomainSave save = SelectedDomainSave
								.getInstance();
						save.saveSelectedDomain(bean);

						NetTool.Domain = bean.url;
						LogTool.i("Domain",
								"Debugmanager showDomainDialog:" + NetTool.Domain);
						NetTool.CheckUrl = NetTool.Domain
								+ NetTool.PATH_PREFIX;
						NetTool.TAIL = true;
						Model.getInstance().setShowModel(ModelEnum.DEBUG_MODEL);

						mHandler.sendEmptyMessage(ON_DEBUG_END);
					}
				}).create();

		// Not cancelable, so the dialog can only close through a choice, which always sends
		// ON_DEBUG_END.
		dlg.setCancelable(false);
		dlg.setTitle("请选择Domain");
		dlg.show();
	}

}
