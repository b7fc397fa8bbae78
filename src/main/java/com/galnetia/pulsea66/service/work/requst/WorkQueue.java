/*
 * Single-consumer work queue. submit appends a WorkAction under a shared lock and signals. run, on
 * this thread, takes actions in FIFO order, runs each one with its timeout, and passes the result
 * to the work's finish. The queue, lock and shutdown flag are static, so every instance shares
 * them. shutdown sets the flag and signals, which wakes a waiting reader so the loop can end.
 */
package com.galnetia.pulsea66.service.work.requst;

import android.util.Log;

import com.galnetia.pulsea66.service.response.RespResult;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WorkQueue extends Thread {
	
	private static final String TAG = WorkQueue.class
			.getSimpleName();

    private static volatile boolean mSystemShutdown = false;
    private static LinkedList<WorkAction> mQueue = new LinkedList<WorkAction>();

    public static Lock lock = new ReentrantLock(false);
    public static Condition workAvailable = lock.newCondition();

    public WorkQueue() {
        mSystemShutdown = false;
    }

    public void submit(Work w) {
        lock.lock();
        try {
			WorkAction wa = new WorkAction(Thread.currentThread(), w);
			mQueue.addLast(wa);
            workAvailable.signal();
        } finally {
            lock.unlock();
        }
    }

    private void finish(WorkAction w, RespResult result) {
        w.getW().finish(result);
    }

    @Override
    public void run() {
    	 Log.d(TAG,"Work WorkQueue start");
        while (!mSystemShutdown) {
            WorkAction w = read();
            if (w != null) {
                if (w != null) {
					try {
						// A timed-out work surfaces as InterruptedException from doSomething. In
						// that case finish still runs, with a fresh result whose status is 404.
						finish(w, w.doSomething(Thread.currentThread()));
					} catch (InterruptedException e) {
						Log.d(TAG,"WorkQueue run timeout....");
						RespResult res = new RespResult();
						res.setStatus(404);
						finish(w, res); 
					}
				}
            } else if (mSystemShutdown) {
                Log.d(TAG,"Work WorkQueue is shutdown");
                break;
            }
        }
    }

    private WorkAction read() throws RuntimeException {
    	Log.d(TAG,"Work Action get new Action" + Thread.currentThread().getName());
    	WorkAction ret = null;
        lock.lock();
        try {
			ret = mQueue.poll();

			// await may wake with nothing queued, for example on a shutdown signal or a spurious
			// wakeup. The second poll can then return null, and run loops back unless shutdown is
			// set.
			if (ret == null && (mSystemShutdown == false)) {
                try {
                	workAvailable.await();
                } catch (InterruptedException e) {
                }
                ret = mQueue.poll();
            }
        } finally {
            lock.unlock();
        }
        return ret;
    }

	public void shutdown() {
	    Log.d(TAG,"Work WorkQueue to shutdown");
		lock.lock();
		try {
			mSystemShutdown = true;
			workAvailable.signal();
			this.interrupted();
		} finally {
			lock.unlock();
		}
	}
}
