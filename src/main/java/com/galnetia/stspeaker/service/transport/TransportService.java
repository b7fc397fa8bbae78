/*
 * Runs each command as a blocking request and reply with a time limit. excute builds the packet
 * and submits a TaskCallable to a single-thread executor, so commands run one after another, then
 * waits up to the packet's timeout. The callable writes through the shared TransportProcessor,
 * then polls getRespose until a reply appears or exit is called. On interruption, failure or
 * timeout, excute stops the poll and returns a new RespResult with an error or timeout status.
 */
package com.galnetia.stspeaker.service.transport;

import android.util.Log;

import com.galnetia.stspeaker.service.command.BaseCmdPacket;
import com.galnetia.stspeaker.service.command.CmdEnum;
import com.galnetia.stspeaker.service.command.CmdPacketFactory;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.service.response.ResponseStatus;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TransportService {
	private final ExecutorService execute = Executors.newSingleThreadExecutor();
	private TransportProcessor mTransport = new TransportProcessor();

	public void start(InputStream is, OutputStream os) {
		Log.d("GALNETIA", "TransportService is start");
		mTransport.start(is, os);
	}

	/**
	 * Stops new submissions, then marks the transport closed; a callable already polling keeps
	 * going until a reply comes or exit is called.
	 */
	public void shutDown() {
		Log.d("GALNETIA", "TransportService is shutDown");
		execute.shutdown();
		mTransport.shutDown();
	}

	public RespResult excute(CmdEnum cmdEnum, long destAddress, Object... value) {
		RespResult result = null;
		BaseCmdPacket cmd = CmdPacketFactory.CreateCmdPacket(cmdEnum);
		TaskCallable call = new TaskCallable(cmd, destAddress, value);
		Future<RespResult> t = execute.submit(call);
		try {
			result = t.get(cmd.getTimeOut(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			// exit ends the poll; without it the single worker could keep polling for a reply that
			// never comes, and every later excute would queue behind it.
			call.exit();
			result = new RespResult();
			result.setStatus(ResponseStatus.RESP_ERROR);
			e1.printStackTrace();
			Log.e("GALNETIA", "error: InterruptedException  ==================== " + cmdEnum + "  " + destAddress);
		} catch (ExecutionException err) {
			call.exit();
			result = new RespResult();
			result.setStatus(ResponseStatus.RESP_ERROR);
			err.printStackTrace();
			Log.e("GALNETIA", "error: ExecutionException  ====================" + cmdEnum + "  " + destAddress);
		} catch (TimeoutException e) {
			call.exit();
			result = new RespResult();
			result.setStatus(ResponseStatus.RESP_TIME_OUT);
			e.printStackTrace();
			Log.e("GALNETIA", "error: TimeoutException  ====================" + cmdEnum + "  " + destAddress);
		} finally {
			Log.d("GALNETIA", "TransportService excute is finish");
		}

		return result;
	}

	class TaskCallable implements Callable<RespResult> {
		private BaseCmdPacket mCmd;
		private long mDestAddress;
		private Object[] mValue;
		/**
		 * volatile so that exit, called from the waiting thread, is seen by the worker's poll
		 * loop.
		 */
		private volatile boolean mIsRun = true;

		private TaskCallable(BaseCmdPacket cmd, long destAddress, Object... value) {
			mCmd = cmd;
			mDestAddress = destAddress;
			mValue = value;
			mIsRun = true;
		}

		@Override
		public RespResult call() {
			RespResult rsp = new RespResult();
			mCmd.setDestAddress(mDestAddress).setParameter(mValue);
			Log.d("GALNETIA", "TransportService excute = " + mCmd.getCmdType());
			boolean writeOk = mTransport.writeCmd(mCmd);
			System.out.println("RespResult excute writeOk is " + writeOk);
			if (writeOk) {
				// only if rsp=null && mIsRun is true
				// only if write success continue
				do {
					// Polls with no pause, keeping the worker thread busy until the reply is
					// stored or exit is called.
					rsp = mTransport.getRespose(mCmd);
				} while (rsp == null && mIsRun);
				rsp.setWriteSuccess(writeOk);
				rsp.setStatus(ResponseStatus.RESP_OK);
			} else {
				rsp.setWriteSuccess(writeOk);
				rsp.setStatus(ResponseStatus.RESP_IO_ERROR);
			}
			return rsp;
		}

		public void exit() {
			mIsRun = false;
		}
	}
}
