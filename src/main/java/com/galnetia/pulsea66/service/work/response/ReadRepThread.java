/*
 * Rebuilds HDLC-style frames from a byte stream. setData appends bytes to a queue under a lock and
 * signals. run, on this thread, pulls the bytes one at a time, rebuilds each frame, and hands
 * every non-null frame to the registered listener. The byte queue, lock, condition and shutdown
 * flag are static, so all instances share them. shutdown sets the flag and signals, so a blocked
 * read returns and the loop exits.
 */
package com.galnetia.pulsea66.service.work.response;

import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ReadRepThread extends Thread {
	
	private static final String TAG = ReadRepThread.class
			.getSimpleName();

    private static volatile boolean mSystemShutdown = false;
    private static Lock mLock = new ReentrantLock(false);
    private static Condition mCon = mLock.newCondition();
    private OnReadResponseListener mOnReadListener;
    /**
     * Boxed bytes in arrival order: setData appends and read removes from the head, so one frame
     * may span several setData calls.
     */
    private static LinkedList<Byte> mDatas = new LinkedList<Byte>();

    public ReadRepThread() {
        mSystemShutdown = false;
    }

    @Override
    public void run() {
    	 Log.d(TAG,"Work ReadRepThread start");
        while (!mSystemShutdown) {
        	byte[] data = readHdlcPkt();
            
        	Log.d(TAG, "run readHdlcPkt: " + readHdlcPkt(data));
        	if (mSystemShutdown) {
                Log.d(TAG,"Work ReadRepThread is shutdown");
                break;
            }
        	
        	if(data != null) {
        		printBuffer(data);
        		if (mOnReadListener != null) {
        			mOnReadListener.onReadResponse(data);
        		}
        	}
        }
    }
    
    public void setOnReadResponseListener(OnReadResponseListener l) {
    	mOnReadListener = l;
    }
    
    public void setData(byte... datas) {
    	mLock.lock();
    	try {
    		for(Byte item : datas) {
    			mDatas.addLast(item);
        	}
    		mCon.signal();
		} finally {
			mLock.unlock();
		}
    }

    /**
     * Waits on the condition at most once when the queue is empty. If it is woken with nothing
     * queued, the null Byte is unboxed on return and throws NullPointerException, which
     * readHdlcPkt catches and turns into a null frame.
     */
    private byte read() throws RuntimeException {
    	Byte ret = null;
    	mLock.lock();
        try {
            ret = mDatas.poll();
            if (ret == null && (mSystemShutdown == false)) {
                try {
                    Log.d(TAG,"Work ---read await---");
                    mCon.await();
                } catch (InterruptedException  e) {
                }
                ret = mDatas.poll();
            }
            if (ret != null) {
            	 Log.d(TAG,"Work ---read byte---" + ret.toString());
			}
           
        } finally {
        	mLock.unlock();
        }
        return ret;
    }
    
    // Reads one HDLC frame delimited by 0x7e, undoing 0x7d escapes
    private byte[] readHdlcPkt() {
        byte pktBuf[] = null;
        int escaped = 0;
        boolean decoded = false;
        int hdlcindex = 0;
        final int MaxLen = 512;
        byte readbuf[] = new byte[MaxLen];
        try {
            for (;;) {
                byte ch = read();
                // A 0x7e with nothing stored is a leading or repeated flag, so it is skipped and
                // no empty frame is produced.
                if ((ch == 0x7e) && (hdlcindex == 0)) {

                    continue;
                }

                if (ch == 0x7e) {
                    pktBuf = new byte[hdlcindex];
                    System.arraycopy(readbuf, 0, pktBuf, 0, hdlcindex);
                    break;
                }
                // wasDecoded stops a 0x7d that was itself produced by decoding 0x7d 0x5d from
                // pairing with the next byte. Example: 7e 01 7d 5e 02 7e stores 01, then 7d; on 5e
                // it steps back and overwrites the 7d with 7e, giving the frame {01, 7e, 02}.
                boolean wasDecoded = decoded;
                decoded = false;
                if ((hdlcindex > 0) && !wasDecoded && (readbuf[hdlcindex - 1] == 0x7d)
                        && (ch == 0x5d)) {
                    ch = 0x7d;
                    escaped++;
                    hdlcindex--;
                    decoded = true;
                }
                if ((hdlcindex > 0) && !wasDecoded && (readbuf[hdlcindex - 1] == 0x7d)
                        && (ch == 0x5e)) {
                    ch = 0x7e;
                    escaped++;
                    hdlcindex--;
                    decoded = true;
                }
                readbuf[hdlcindex] = ch;
                // Counts stored bytes plus removed escapes against 512. When the count reaches the
                // limit, the partial frame is dropped and collection restarts at index 0, so
                // readbuf never overflows.
                if ((++hdlcindex + escaped) >= MaxLen) {
                    hdlcindex = 0;
                    escaped = 0;
                }
            }
        } catch (Exception ex) {
            // Any exception, including the one read raises on shutdown, ends the frame with a null
            // result.
            ex.printStackTrace();
        }

        return pktBuf;
    }
    
    /**
     * Formats a frame for logging and gives NULL when there is no frame.
     */
    private String readHdlcPkt(final byte[] pktBuf) {
		if (pktBuf == null) {
			return "NULL";
		} else {
			StringBuilder sb = new StringBuilder("[ ");
			for(byte item : pktBuf) {
				sb.append(item).append(" ");
			}
			sb.append("]");
			return sb.toString();
		}
	}
    
    private void printBuffer(final byte[] pktBuf) {
    	StringBuilder sb = new StringBuilder("[ ");
    	for(byte item : pktBuf) {
    		sb.append(item).append(" ");
    	}
    	sb.append("]");
    	Log.d(TAG, "buffer is "+sb.toString());
    }

	public void shutdown() {
	    Log.d(TAG,"Work ReadRepThread to shutdown");
	    mLock.lock();
		
		try {
			mSystemShutdown = true;
			mCon.signal();
			this.interrupted();
		} finally {
			mLock.unlock();
		}
	}
}
