/*
 * Runs a Work under an eight-second watchdog. A helper thread sleeps and then interrupts the
 * thread that called doSomething if the work has not returned by then. doSomething starts that
 * helper thread, and a Java thread can be started only once, so each WorkAction can run its work
 * only once.
 */
package com.galnetia.pulsea66.service.work.requst;

import com.galnetia.pulsea66.service.response.RespResult;

public class WorkAction {

	private Work mWork;
	private Thread mThread;
	private Thread mTimeOutThread;
	
	public WorkAction(Thread t, Work w) {
		super();
		// Interrupts the worker thread if the work takes longer than 8 seconds
		mTimeOutThread = new Thread(new Runnable() {
			
			boolean finish = false;
			
			@Override
			public void run() {
				try {
					Thread.sleep(8000);
					if(!finish)
						timeout();
				} catch (InterruptedException e) {
					System.out.println("mTimeOutThread finish");
				}
			}
		});
		this.mWork = w;
	}
	
	public Work getW(){
		return mWork;
	}
	
	public RespResult doSomething(Thread t) throws InterruptedException {
		mThread = t;
		mTimeOutThread.start();
		RespResult response = mWork.doSomething();
		mTimeOutThread.interrupt();
		while (true) {
			try {
				// The loop retries until the watchdog has really ended, so it cannot interrupt
				// this thread after the method returns.
				mTimeOutThread.join();
				break;
			} catch (InterruptedException e) {
			}
		}
		// Clears any interrupt that the watchdog set just before it was stopped, so the caller's
		// next blocking call is not cut short.
		Thread.interrupted();
		return response;
	}

	private void timeout() {
		mThread.interrupt();
		System.out.println(" ---------- is time out ------------- "+mThread.getName());
	}
}
