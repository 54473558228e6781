/*
 * Drains CertLog's buffered records and posts them through the shared net client. This happens on
 * the main looper, once at start and then every UPLOAD_PERIOD until the service is destroyed. A
 * failed upload puts its batch back at the front of CertLog, so the next run retries those records
 * first.
 */
package com.renlelio.mkey.sof.utils.log;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.utils.Logger;

import java.util.List;
import java.util.Map;

/**
 * 日志定时上传服务：启动时上传一次 CertLog 的记录，之后每隔 UPLOAD_PERIOD 上传一次；上传失败的记录留待下次
 */
public class LogTimeUploadService extends Service {

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, that is, thirty minutes between runs.
	 */
	private static final long UPLOAD_PERIOD = 30 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable upload = new Runnable() {
		@Override
		public void run() {
			uploadLogs();
			handler.postDelayed(this, UPLOAD_PERIOD);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing the pending run first stops repeated start commands from stacking a second
		// timer chain.
		handler.removeCallbacks(upload);
		upload.run();
		return START_STICKY;
	}

	private void uploadLogs() {
		final List<Map<String, Object>> logs = CertLog.take();
		// An empty take skips the network call, but run still schedules the next attempt.
		if (logs.isEmpty()) {
			return;
		}
		SofSingleton.getInstance().getNetClient().uploadLog(logs, new NetResultCallBack() {
			@Override
			public void getSuccessResult(NetResultVo netResultVo) {
				Logger.e("---日志上传--->>", "上传" + logs.size() + "条");
			}

			@Override
			public void getFailureResult(NetResultVo netResultVo) {
				CertLog.restore(logs);
			}
		});
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(upload);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
