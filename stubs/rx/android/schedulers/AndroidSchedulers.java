// Stand-in for RxAndroid 1.x AndroidSchedulers (an AAR, not usable from Maven here): the main-thread scheduler.
package rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class AndroidSchedulers {
    private static final Scheduler MAIN_THREAD = from(Looper.getMainLooper());

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }

    public static Scheduler from(Looper looper) {
        final Handler handler = new Handler(looper);
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                if (Looper.myLooper() == handler.getLooper()) {
                    command.run();
                } else {
                    handler.post(command);
                }
            }
        });
    }
}
