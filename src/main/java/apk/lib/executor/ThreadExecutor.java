package apk.lib.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行器
 * <p>
 * doInBackground在工作线程执行，onPostExecute回到主线程执行；一个工作线程按提交顺序执行任务。
 * stopRun之后再次action会重新建立线程池。
 */
public abstract class ThreadExecutor<Params, Progress, Result> {

	private ExecutorService exec = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected void action(final Params params) {
		synchronized (this) {
			if (exec.isShutdown()) exec = Executors.newSingleThreadExecutor();
		}
		exec.execute(new Runnable() {
			public void run() {
				Result result = null;
				try {
					result = doInBackground(params);
				} catch (InterruptedException e) {
					return;
				}
				final Result r = result;
				handler.post(new Runnable() {
					public void run() {
						onPostExecute(r);
					}
				});
			}
		});
	}

	protected abstract Result doInBackground(Params params) throws InterruptedException;

	protected void onPostExecute(Result result) {
	}

	public void stopRun() {
		exec.shutdown();
	}

	public boolean isShutdown() {
		return exec.isShutdown();
	}

	public boolean isTerminated() {
		return exec.isTerminated();
	}
}
