/*
 * Singleton that owns one serial port and the threads around it. open() starts the send queue,
 * opens the device at the parsed baud rate, starts a read thread on the port's input stream and
 * keeps the output stream for writing. close() stops the read thread and the queue and then
 * releases the stream and the port. sendCommandFrame, called by the queue's handler, writes a
 * frame on an RxJava io thread. Outcomes are reported as EventBus Messages: connected or
 * disconnected on open, and sendError when a write fails.
 */
package com.dalberio.serialport;

import android.serialport.SerialPort;
import android.util.Log;

import com.dalberio.serialport.frame.CommandFrame;
import com.dalberio.serialport.util.ByteUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

public final class SerialPortManager  {

    private static final String TAG = "SerialPortManager";

    private SerialPort mSerialPort;

    private SerialPortReadThread mReadThread;

    private OutputStream mOutputStream;



    private SerialPortManager() {}

    /**
     * Holder idiom: the instance is built when getInstance() first touches this class, and JVM
     * class initialization makes that creation thread-safe.
     */
    private static class SerialPortManagerHolder {
        static final SerialPortManager instance = new SerialPortManager();
    }

    public static SerialPortManager getInstance() {
        return SerialPortManagerHolder.instance;
    }


    /**
     * Returns the opened port, or null on failure. The queue is started before the port so that
     * its handler already exists when the new read thread begins calling dispatchNextOrder().
     */
    public SerialPort open(SerialPortDevice device) {

        // Reopening releases the previous port, read thread and queue first.
        if (mSerialPort != null) {
            close();
        }
        SerialPortSendQueue.start();
        return open(device.getPath(), device.getBaudRate());
    }

    /**
     * A baud rate string that does not parse throws NumberFormatException, which the Throwable
     * catch turns into a disconnected message and a null result.
     */
    private SerialPort open(String path, String baudrate) {

        try {
            File device = new File(path);
            int baudRate = Integer.parseInt(baudrate);
            mSerialPort = new SerialPort(device, baudRate, 0);
            mReadThread = new SerialPortReadThread(mSerialPort.getInputStream());
            mReadThread.start();
            mOutputStream = mSerialPort.getOutputStream();

            EventBus.getDefault().post(new com.dalberio.serialport.message.Message("打开串口成功", com.dalberio.serialport.message.Message.Type.connected,"open success"));

            return mSerialPort;
        } catch (Throwable t) {
            Log.e(TAG, "打开串口失败", t);

            EventBus.getDefault().post(new com.dalberio.serialport.message.Message("打开串口失败", com.dalberio.serialport.message.Message.Type.disconnected,"open failed"));

            // Releases whatever was created before the failure, including the queue thread started
            // by the public open().
            close();
            return null;
        }

    }
    /**
     * Writes the whole array in one call and needs the output stream set by a successful open.
     */
    private void sendData(byte[] data) throws IOException {

        mOutputStream.write(data);
    }

    /**
     * The read thread is stopped first so it no longer dispatches orders, then the queue thread,
     * then the output stream and the port.
     */
    public void close() {
        if (mReadThread != null) {
            mReadThread.close();
        }

        SerialPortSendQueue.stop();

        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }

    /**
     * Builds a cold Observable: nothing is written until subscription. It then writes the data and
     * completes, or signals the IOException as an error.
     */
    private Observable<Object> rxSendData(final byte[] data, final String name) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception { Log.d(TAG, "subscribe: "+e);
                if (!e.equals("null")) {
                    try {
                        Log.d(TAG, "subscribe: "+e);

                        mReadThread.setmName(name);

                        sendData(data);
                        e.onComplete();
                    } catch (IOException e1) {
                        Log.e(TAG, "发送：" + ByteUtils.bytes2HexStr(data) + " 失败", e1);
                        // The error is delivered only while the subscriber is still attached;
                        // otherwise execution falls through to completion.
                        if (!e.isDisposed()) {
                            e.onError(e1);
                            return;
                        }
                    }
                    e.onComplete();
                    Log.d(TAG, "subscribe: "+e);
                }
            }
        });
    }

    /**
     * Returns at once because the write runs later on an io scheduler thread. The queue's handler
     * therefore waits for the reply on its own, and mName, which is the order id as text, comes
     * back only in a sendError message.
     */
    public void sendCommandFrame(final CommandFrame commandFrame, final String mName) {
        Log.d(TAG, "sendCommandFrame: "+mName);

        Log.i(TAG, mName+ "发送命令："+commandFrame);

        final byte[] data = commandFrame.getFrameData();
        // new String(byte[]) decodes with the platform default charset, so this log line is only a
        // rough view of binary frames.
        Log.d("log",new String( data));

       rxSendData(data,mName)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {


                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "发送失败", e);

                        // The Message carries mName so a listener can tell which order failed to
                        // send.
                        EventBus.getDefault().post(new com.dalberio.serialport.message.Message("消息发送失败", com.dalberio.serialport.message.Message.Type.sendError,mName));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

}
