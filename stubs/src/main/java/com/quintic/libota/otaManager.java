/*
 * Stand-in for the lamp's OTA library (com.quintic.libota), which no registry serves: only the
 * members the app calls, plus what this stand-in needs. Written here from the app's calls; the
 * packet layout below is this stand-in's own and the stand-in lamp answers it.
 */
package com.quintic.libota;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Sends a firmware file to the lamp's OTA service on its own thread:
 * <ul>
 * <li>meta packet {@code 01 size(4, LE) sum(4, LE)} (sum: 32-bit sum of the file's bytes); the lamp
 * notifies {@code 01 status} (0 accepted);</li>
 * <li>data packets {@code 02 seq(2, LE) up to 16 bytes}; each waits for the app's
 * notifyWriteDataCompleted (its GATT write succeeded);</li>
 * <li>the lamp checks size and sum and notifies {@code 03 status} (0 verified, 1 sum error, 2 size
 * error).</li>
 * </ul>
 * otaGetProcess reports percent (100 only once verified), bytes per second and elapsed seconds.
 */
public class otaManager {
    public static final byte PKT_META = 0x01;
    public static final byte PKT_DATA = 0x02;
    public static final byte PKT_VERIFY = 0x03;
    public static final int DATA_PER_PACKET = 16;
    private static final int RESPONSE_TIMEOUT_MS = 5000;

    private final Semaphore mWriteDone = new Semaphore(0);
    private final Semaphore mMetaAnswer = new Semaphore(0);
    private final Semaphore mVerifyAnswer = new Semaphore(0);
    private volatile int mMetaStatus = -1;
    private volatile int mVerifyStatus = -1;
    private volatile boolean mStop = false;
    private volatile boolean mVerified = false;
    private volatile bleGlobalVariables.otaResult mError = bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
    private volatile int mSent = 0;
    private volatile int mSize = 0;
    private long mStartTime;
    private Thread mSender;

    public bleGlobalVariables.otaResult otaStart(String filename, BluetoothLeInterface ble) {
        final byte[] firmware;
        try {
            firmware = readFile(new File(filename));
        } catch (IOException e) {
            return bleGlobalVariables.otaResult.OTA_RESULT_OPEN_FIRMWAREFILE_ERROR;
        }
        if (firmware.length == 0) {
            return bleGlobalVariables.otaResult.OTA_RESULT_FW_SIZE_ERROR;
        }
        if (!ble.open()) {
            return bleGlobalVariables.otaResult.OTA_RESULT_DEVICE_NOT_SUPPORT_OTA;
        }
        mStop = false;
        mVerified = false;
        mError = bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
        mSent = 0;
        mSize = firmware.length;
        mStartTime = System.currentTimeMillis();
        mWriteDone.drainPermits();
        mMetaAnswer.drainPermits();
        mVerifyAnswer.drainPermits();
        mSender = new Thread(new Runnable() {
            @Override
            public void run() {
                mError = send(ble, firmware);
            }
        }, "ota-sender");
        mSender.start();
        return bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
    }

    private bleGlobalVariables.otaResult send(BluetoothLeInterface ble, byte[] firmware) {
        try {
            long sum = 0;
            for (byte b : firmware) {
                sum += b & 0xFF;
            }
            byte[] meta = new byte[9];
            meta[0] = PKT_META;
            putLE(meta, 1, firmware.length, 4);
            putLE(meta, 5, sum, 4);
            if (!ble.write(meta)) {
                return bleGlobalVariables.otaResult.OTA_RESULT_SEND_META_ERROR;
            }
            if (!mMetaAnswer.tryAcquire(RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return bleGlobalVariables.otaResult.OTA_RESULT_META_RESPONSE_TIMEOUT;
            }
            if (mMetaStatus != 0) {
                return bleGlobalVariables.otaResult.OTA_RESULT_DEVICE_NOT_SUPPORT_OTA;
            }
            mWriteDone.drainPermits();
            int seq = 0;
            for (int offset = 0; offset < firmware.length && !mStop; offset += DATA_PER_PACKET) {
                int len = Math.min(DATA_PER_PACKET, firmware.length - offset);
                byte[] packet = new byte[3 + len];
                packet[0] = PKT_DATA;
                putLE(packet, 1, seq++, 2);
                System.arraycopy(firmware, offset, packet, 3, len);
                if (!ble.write(packet)
                        || !mWriteDone.tryAcquire(RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    return bleGlobalVariables.otaResult.OTA_RESULT_DATA_RESPONSE_TIMEOUT;
                }
                mSent = offset + len;
            }
            if (mStop) {
                return bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
            }
            if (!mVerifyAnswer.tryAcquire(RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return bleGlobalVariables.otaResult.OTA_RESULT_DATA_RESPONSE_TIMEOUT;
            }
            switch (mVerifyStatus) {
                case 0:
                    mVerified = true;
                    return bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
                case 1:
                    return bleGlobalVariables.otaResult.OTA_RESULT_PKT_CHECKSUM_ERROR;
                case 2:
                    return bleGlobalVariables.otaResult.OTA_RESULT_FW_SIZE_ERROR;
                default:
                    return bleGlobalVariables.otaResult.OTA_RESULT_FW_VERIFY_ERROR;
            }
        } catch (InterruptedException e) {
            return bleGlobalVariables.otaResult.OTA_RESULT_DATA_RESPONSE_TIMEOUT;
        }
    }

    public void otaStop() {
        mStop = true;
        if (mSender != null) {
            mSender.interrupt();
        }
    }

    /** The app's GATT write of the last packet succeeded. */
    public void notifyWriteDataCompleted() {
        mWriteDone.release();
    }

    /** A notification from the lamp's OTA service. */
    public void otaGetResult(byte[] notifyData) {
        if (notifyData == null || notifyData.length < 2) {
            mError = bleGlobalVariables.otaResult.OTA_RESULT_RECEIVED_INVALID_PACKET;
            return;
        }
        if (notifyData[0] == PKT_META) {
            mMetaStatus = notifyData[1];
            mMetaAnswer.release();
        } else if (notifyData[0] == PKT_VERIFY) {
            mVerifyStatus = notifyData[1];
            mVerifyAnswer.release();
        } else {
            mError = bleGlobalVariables.otaResult.OTA_RESULT_RECEIVED_INVALID_PACKET;
        }
    }

    /**
     * data[0] percent, data[1] bytes per second, data[2] elapsed seconds. Returns the error once
     * the transfer failed.
     */
    public bleGlobalVariables.otaResult otaGetProcess(int[] data) {
        if (mError != bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            return mError;
        }
        long elapsedMs = Math.max(1, System.currentTimeMillis() - mStartTime);
        int percent = mSize == 0 ? 0 : (int) (mSent * 100L / mSize);
        data[0] = mVerified ? 100 : Math.min(percent, 99);
        data[1] = (int) (mSent * 1000L / elapsedMs);
        data[2] = (int) (elapsedMs / 1000);
        return bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
    }

    private static byte[] readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static void putLE(byte[] dst, int start, long value, int count) {
        for (int i = 0; i < count; i++) {
            dst[start + i] = (byte) (value >>> (8 * i));
        }
    }
}
