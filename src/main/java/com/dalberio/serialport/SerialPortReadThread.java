/*
 * Polling loop that both drives the send queue and parses replies. Each pass asks
 * SerialPortSendQueue to dispatch the next order, then reads whatever bytes are available or
 * sleeps 10 ms. A one-byte chunk is read as ACK or NAK. A longer chunk yields the payload between
 * STX and the first ETX, plus two optional checksum bytes, as a ResponseFrame. Either kind marks
 * the queue's current frame as received, which ends the handler's wait, and posts an EventBus
 * Message tagged with that frame's id and address.
 */
package com.dalberio.serialport;

import android.os.SystemClock;
import android.util.Log;

import com.dalberio.serialport.frame.CommandFrame;
import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.message.Message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class SerialPortReadThread extends Thread {

    private static final String TAG = "SerialPortReadThread";

    private BufferedInputStream mInputStream;

    /**
     * Cleared by close() or by a read failure to end the loop.
     */
    private boolean running;

    public SerialPortReadThread(InputStream inputStream) {
        mInputStream = new BufferedInputStream(inputStream);
    }

    @Override
    public void run() {
        // One read returns at most 512 bytes, and each chunk is parsed on its own, so a reply
        // split across two reads is handled as two separate chunks.
        byte[] buffer = new byte[512];
        Log.i(TAG, "开始读线程");
        running = true;
        while (running) {
            // Orders reach the handler only through this call, so dispatch stops whenever this
            // loop is not running.
            SerialPortSendQueue.dispatchNextOrder();
            try {
                int available = mInputStream.available();
                if (available > 0) {
                    int size = mInputStream.read(buffer);

                    if (size > 0) {
                        onDataReceive(buffer, size);
                    }
                } else {
                    SystemClock.sleep(10);
                }
            } catch (IOException e) {
                Log.e(TAG, "读取数据失败", e);
                running = false;
            }
        }
        // Closing here also releases the stream when the loop ended on a read error; close() may
        // therefore run twice.
        close();
        Log.i(TAG, "结束读进程");
    }

    private void onDataReceive(byte[] buffer, int size) {

        // Any single byte ends the handler's wait, even one that is neither ACK nor NAK, but only
        // ACK and NAK post a message.
        if (size == 1) {
            CommandFrame commandFrame = SerialPortSendQueue.getCurrentFrame();
            SerialPortSendQueue.setReceived();
            // No current frame means no order has been handled yet, so the reply is dropped after
            // the wait flag is set.
            if (commandFrame == null) return;


            byte command = buffer[0];

            if (command == Command.ACK) {
                try {
                    EventBus.getDefault().post(new com.dalberio.serialport.message.Message("写入数据成功", com.dalberio.serialport.message.Message.Type.ack,commandFrame.getId(),commandFrame.getAddress()));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else if (command == Command.NAK) {

                Log.i(TAG, "收到指令：NAK");
                try {
                    EventBus.getDefault().post(new com.dalberio.serialport.message.Message("读/写数据无响应", com.dalberio.serialport.message.Message.Type.nak,commandFrame.getId(),commandFrame.getAddress()));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else if (size > 1) {

            CommandFrame commandFrame = SerialPortSendQueue.getCurrentFrame();
            SerialPortSendQueue.setReceived();
            if (commandFrame == null) return;

            int startIndex = -1;
            int endIndex = -1;

            // Payload lies between STX and the first ETX
            for (int i = 0; i < size; i++) {

                // A later STX before the first ETX overwrites startIndex. For the chunk 02 41 42
                // 03 s1 s2 (size 6), startIndex is 1, endIndex is 3 and the payload is 41 42.
                if (buffer[i] == Command.STX) {
                    startIndex = i + 1;
                } else if (buffer[i] == Command.ETX) {
                    endIndex = i;
                    break;
                }
            }

            int length = 0;
            // A chunk without both STX and ETX posts nothing, although the handler's wait has
            // already ended.
            if (startIndex >= 0 && endIndex >= 0) {
                byte[] data = new byte[0];
                // The two indexes are equal only when ETX directly follows STX, and the payload
                // then stays empty.
                if (startIndex < endIndex) {
                    length = endIndex - startIndex;
                    data = new byte[length];
                    System.arraycopy(buffer, startIndex, data, 0, length);
                }
                ResponseFrame responseFrame = new ResponseFrame();
                // Two checksum bytes follow ETX
                if (size > endIndex + 2){
                byte[] oriSum = {buffer[endIndex + 1], buffer[endIndex + 2]};
                responseFrame.setOriSum(oriSum);
                }

                responseFrame.setData(data);

                try {

                    EventBus.getDefault().post(new com.dalberio.serialport.message.Message(responseFrame, Message.Type.response,commandFrame.getId(),commandFrame.getAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * The finally clause clears running even if closing the stream throws.
     */
    public void close() {
        try {
            mInputStream.close();
        } catch (IOException e) {
            Log.i(TAG, "异常", e);
        } finally {
            running = false;
        }
    }

    public void setmName(String mName) { }
}
