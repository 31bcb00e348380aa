/*
 * Command queue with two lists and a gate that lets one command be in flight at a time.
 * sendCommand files each order into a read list (ReadCommandFrame) or a write list, skipping
 * duplicates. dispatchNextOrder, called from the read thread's loop, posts the head order to a
 * Handler on a HandlerThread while the isSendSuccess gate is open, taking write orders first, and
 * closes the gate. The handler sends the frame, polls for setReceived() from the read thread,
 * resends once on timeout, removes the head only on success and then reopens the gate. start() and
 * stop() create and quit the handler thread and are driven by SerialPortManager.open() and
 * close().
 */
package com.dalberio.serialport;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dalberio.serialport.frame.CommandFrame;
import com.dalberio.serialport.frame.ReadCommandFrame;
import com.dalberio.serialport.util.Order;

import java.util.LinkedList;

public class SerialPortSendQueue {

    private static final String TAG = "SerialPortSendQueue";

    private static final String THREAD_NAME = "com.dalberio.serialport.SERIAL_PORT_SEND_QUEUE";

    private static HandlerThread mSendCommandHandlerThread;

    /**
     * Set by the handler for each order and left in place afterwards, so the read thread tags any
     * reply with the most recently handled frame.
     */
    private static CommandFrame currentFrame;

    public static CommandFrame getCurrentFrame() {
        return currentFrame;
    }

    private static SendCommandHandler mHandler;

    /**
     * Head of each list is the next order of that kind; an order stays at the head until its send
     * succeeds.
     */
    private static LinkedList<Order> sMessageListRead = new LinkedList<>();

    /**
     * True when no order is in flight; dispatch closes it and the handler reopens it when
     * finished.
     */
    private static volatile boolean isSendSuccess = true;

    private static LinkedList<Order> sMessageListWrite = new LinkedList<>();


    /**
     * The constructor creates the first HandlerThread; this field is declared after the other
     * static fields, so their initializers have already run.
     */
    private static final SerialPortSendQueue queue = new SerialPortSendQueue();


    /**
     * Non-static inner class, so it is created through the single queue instance in startThread().
     */
    private class SendCommandHandler extends Handler {
        private CommandFrame frame;
        private volatile boolean isReceived;

        SendCommandHandler() {
            // Needs the HandlerThread already started, which startThread() does just before
            // building the handler.
            super(mSendCommandHandlerThread.getLooper());
            if (!mSendCommandHandlerThread.isAlive()) {
                throw new RuntimeException("发送命令队列线程尚未建立");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG,"处理命令："+msg.what+"  线程： "+Thread.currentThread().getName());

            // Runs on the handler thread one message at a time. The order's id and address are
            // stamped onto the frame so that replies can carry them.
            frame=(CommandFrame) msg.obj;
            currentFrame=frame;
            String address=msg.getData().getString("address");
            frame.setId(msg.what);
            frame.setAddress(address);

            // Cleared before the first send; the read thread sets it through setReceived() when
            // any reply arrives.
            isReceived = false;

            boolean success = true;

            int count = 0;
            int repeatedTimes = 0;

            Log.d(TAG,"发送命令："+msg.what+"  线程： "+Thread.currentThread().getName());
            SerialPortManager.getInstance().sendCommandFrame(frame,msg.what+"");
            // Wait for a reply, resending once on timeout
            while (!isReceived) {
                count++;
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each attempt waits 10 polls of 30 ms, about 300 ms, and with one retry the order
                // times out after about 600 ms.
                if (!isReceived && count >= MAX_WAIT_TIMES) {
                    if (repeatedTimes < MAX_TIMEOUT_RETRY_TIMES) {
                        count = 0;
                        repeatedTimes++;


                        Log.d(TAG,"重发命令："+msg.what+"  线程： "+Thread.currentThread().getName());
                        SerialPortManager.getInstance().sendCommandFrame(frame,msg.what+"");

                    } else {
                        success = false;
                        break;
                    }
                }
            }

            Log.d(TAG,"完成命令："+msg.what+" 状态："+(success?"正常":"超时")+ "  线程： "+Thread.currentThread().getName());

            synchronized (SerialPortSendQueue.class) {
                // A timed-out order stays at the head of its list, so the next dispatch sends it
                // again.
                if (success) {
                    if (frame instanceof ReadCommandFrame) {
                        sMessageListRead.pollFirst();
                    } else {
                        sMessageListWrite.pollFirst();
                    }
                }

                // Here a list is also dropped at 10 entries (MAX_WAIT_TIMES), which is lower than
                // the limit of 15 used in sendCommand.
                if (sMessageListRead.size() >= MAX_WAIT_TIMES) {
                    sMessageListRead.clear();
                }

                if (sMessageListWrite.size() >= MAX_WAIT_TIMES) {
                    sMessageListWrite.clear();
                }

                // Reopens dispatch for dispatchNextOrder().
                isSendSuccess = true;

            }

        }

        private static final int MAX_WAIT_TIMES = 10;

        private static final int MAX_TIMEOUT_RETRY_TIMES = 1;
    }

    private SerialPortSendQueue() { mSendCommandHandlerThread = new HandlerThread(THREAD_NAME); }


    /**
     * Does nothing while the thread runs. After stopThread() a fresh, unstarted HandlerThread
     * exists, so start() works again.
     */
    private void startThread() {
        if (!mSendCommandHandlerThread.isAlive()) {
            mSendCommandHandlerThread.start();
            mHandler = new SendCommandHandler();
            // An order handed to the quit thread was never handled, so dispatch reopens here.
            isSendSuccess = true;
            Log.w(TAG, "Queue Thread has been started.");
        }
    }

    /**
     * Called on each pass of the read loop and adds its own 10 ms sleep. If the handler was never
     * started, sendMessage throws; the catch reopens the gate and the order stays queued.
     */
    public static void dispatchNextOrder() {
        try {
            // Write commands take priority over read commands
            if (sMessageListWrite.size() == 0) {

                if (sMessageListRead.size() != 0 && isSendSuccess) {
                    isSendSuccess = false;
                    synchronized (SerialPortSendQueue.class) {
                        sendOrderMessage(sMessageListRead.getFirst());
                    }
                }
            } else {
                if (isSendSuccess) {
                    isSendSuccess = false;

                    synchronized (SerialPortSendQueue.class) {
                        sendOrderMessage(sMessageListWrite.getFirst());
                    }
                }
            }
            Thread.sleep(10);
        } catch (Exception e) {
            Log.e(TAG, "读取数据失败", e);
            e.printStackTrace();
            isSendSuccess=true;
        }
    }

    /**
     * Packs the id into what and the frame into obj, and puts the address under the key "address",
     * which handleMessage reads back. A null order reopens the gate because nothing will reach the
     * handler.
     */
    private static void sendOrderMessage(Order order){
        if (order != null) {
            Message msg=new Message();
            msg.what=order.getWhat();
            msg.obj=order.getCommand();
            Bundle bundle=new Bundle();
            bundle.putString("address",order.getMaddress());
            msg.setData(bundle);
            queue.sendMessage(msg);
            Log.d(TAG, "run: 发送指令");
        } else {
            Log.d(TAG, "run: order 为空");
            isSendSuccess = true;
        }
    }

    /**
     * Looper.quit() discards messages still waiting in the queue.
     */
    private void stopThread() {
        if (mSendCommandHandlerThread.isAlive()) {
            mSendCommandHandlerThread.quit();
            // A quit thread cannot run again: the next start() starts this new one.
            mSendCommandHandlerThread = new HandlerThread(THREAD_NAME);
        } else {
            Log.w(TAG, "Queue Thread not started yet.");
        }
    }

    /**
     * Throws when start() has never been called.
     */
    private void sendMessage(Message message) {
        if (mHandler != null) {
            mHandler.sendMessage(message);  } else {
            throw new RuntimeException("发送命令handler未启动");
        }
    }


    public static void start() {
        queue.startThread();
    }

    public static void stop() {
        queue.stopThread();
    }

    /**
     * Does nothing until a handler has been created by start().
     */
    public static void clear() {
        if (mHandler != null) {
            synchronized (SerialPortSendQueue.class) {
                sMessageListRead.clear();
                sMessageListWrite.clear();
            }
        }
    }

    public static void sendCommand(CommandFrame commandFrame) {
        Message msg=new Message();
        msg.obj=commandFrame;
    }

    /**
     * Enqueues an order, with duplicates judged by Order.equals. A list holding 15 orders is
     * emptied first, the head in flight included, so the new order becomes its only entry.
     */
    public static void sendCommand(CommandFrame commandFrame,int mId,String mName) {
        synchronized (SerialPortSendQueue.class) {
            if (sMessageListRead.size() >= 15) {
                sMessageListRead.clear();
            }
            if (sMessageListWrite.size() >= 15) {
                sMessageListWrite.clear();
            }

            Order order = new Order(mId,mName,commandFrame);
            if (commandFrame instanceof ReadCommandFrame) {
                if (!sMessageListRead.contains(order)) {
                    sMessageListRead.add(order);
                }
            } else {
                if (!sMessageListWrite.contains(order)) {
                    sMessageListWrite.add(order);
                  }
            }
            Log.d(TAG, "read list -->" + sMessageListRead.size());
        }
    }


    /**
     * Called by the read thread for every reply chunk. Ends the handler's wait and returns its
     * current frame, or throws if the queue was never started.
     */
    public static CommandFrame setReceived() {
        return queue.received();
    }
    private CommandFrame received() {
        if (mHandler != null) {
            CommandFrame frame = mHandler.frame;
            mHandler.isReceived = true;
            return frame;
        } else {
            throw new RuntimeException("发送命令handler未启动");
        }
    }

}
