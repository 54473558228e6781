/*
 * Lazily created singleton that, one second after each delayNotify call, shows a toast on that
 * activity's UI thread warning that the app has moved to the background. Pending tasks are kept in
 * a shared list. removeNotify disarms only the most recently added task, and a task that does show
 * its toast removes itself from the list.
 */
package com.symetor.cpc.safe;

import android.app.Activity;

import com.symetor.cpc.utils.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AtyModule {
    private static volatile AtyModule atyModule=null;
    private AtyModule() {
        tasks=new ArrayList<MyTimerTask>();
        timer=new Timer();
    }

    public static AtyModule getInstance() {
        if (atyModule==null) {
            synchronized (AtyModule.class) {
                if (atyModule==null) {
                    atyModule=new AtyModule();
                }
            }
        }
        return atyModule;
    }
    private Timer timer=null;
    private List<MyTimerTask> tasks=null;
    public void delayNotify(Activity aty){
        MyTimerTask task=new MyTimerTask(aty);
        tasks.add(task);
        // One Timer thread runs every task, and each task fires once after 1000 ms.
        timer.schedule(task,1000);
    }
    public void removeNotify(){
        if (tasks.size()>0) {
            // Clearing the flag instead of calling cancel means the task still wakes, but its
            // UI-thread check then skips the toast.
            tasks.get(tasks.size()-1).setCanRun(false);
            tasks.remove(tasks.size()-1);
        }
    }
    class MyTimerTask extends TimerTask {
        private Activity activity;
        private boolean canRun=true;

        public void setCanRun(boolean canRun) {

            this.canRun=canRun;
        }

        public MyTimerTask(Activity activity) {

            this.activity=activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is read on the UI thread, so a removeNotify that runs before this
                    // point still suppresses the toast.
                    if (canRun) {
                        MyToast.myToast(activity,"程序切换至后台运行，请注意观察运行环境是否安全！","----");
                        tasks.remove(MyTimerTask.this);
                    }
                }
            });
        }
    }
}
