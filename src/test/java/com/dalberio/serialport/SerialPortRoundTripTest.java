/*
 * Robolectric test that drives SerialPortManager and SerialPortSendQueue against PlcStandIn, a
 * simulated PLC bound to a fake device path. Each step sends a frame with an id and a name, then
 * waits on the EventBus for the Message with that id and name. It checks the message's type and,
 * for reads, the checksum and the ASCII data. The steps open the port, read a word, write and read
 * it back, set a bit, and send a corrupted frame.
 */
package com.dalberio.serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalberio.serialport.frame.ReadCommandFrame;
import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.frame.SetCommandFrame;
import com.dalberio.serialport.frame.WriteCommandFrame;
import com.dalberio.serialport.message.Message;
import com.dalberio.serialport.util.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import plc.PlcStandIn;

/**
 * Commands go through the send queue, the port and the read thread to the PLC and back as events.
 * A plain Application keeps the app's own start-up from opening the port first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerialPortRoundTripTest {

    /**
     * Collects every Message posted on the default bus into a thread-safe queue, so the read
     * thread can post while the test thread waits.
     */
    public static class Events {
        final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();

        @Subscribe
        public void on(Message message) {
            messages.add(message);
        }

        /** The next message for this command; the app's own pollers may share the queue meanwhile. */
        Message next(Message.Type type, int id, String name) throws InterruptedException {
            // One 3-second deadline covers all the messages skipped, not 3 seconds for each poll.
            long end = System.currentTimeMillis() + 3000;
            Message m;
            do {
                m = messages.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            } while (m != null && (m.getId() != id || !name.equals(m.getName())));
            assertNotNull("no " + type + " for " + name, m);
            // Id and name already match at this point, so only the type can fail here.
            assertEquals(type, m.getType());
            assertEquals(id, m.getId());
            assertEquals(name, m.getName());
            return m;
        }

        String data(int id, String name) throws InterruptedException {
            ResponseFrame r = (ResponseFrame) next(Message.Type.response, id, name).getContent();
            // The frame's checksum must be valid before its bytes are read as ASCII hex.
            assertTrue(r.isValidSum());
            return new String(r.getData(), StandardCharsets.US_ASCII);
        }
    }

    @Test
    public void framesRoundTripWithThePlc() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        // Created before the port opens, so the simulated PLC is already on that path.
        PlcStandIn plc = PlcStandIn.get("/dev/ttyS-roundtrip");
        try {
            SerialPortManager.getInstance().open(new SerialPortDevice("/dev/ttyS-roundtrip", "9600"));
            // A connected message with id 0 confirms the open.
            events.next(Message.Type.connected, 0, "open success");

            // read: D2 = 5 comes back low byte first
            plc.setWord("D2", 5);
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("D2", 2), 1002, "D2");
            // 5 is 0x0005, which arrives low byte first as "0500".
            assertEquals("0500", events.data(1002, "D2"));

            // write, then read back
            SerialPortSendQueue.sendCommand(new WriteCommandFrame("D120", HexUtils.hexStr2BinStr("012C")), 120, "D120");
            events.next(Message.Type.ack, 120, "D120");
            assertEquals(300, plc.getWord("D120"));
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("D120", 2), 121, "D120");
            // 300 read back low byte first gives "2C01".
            assertEquals("2C01", events.data(121, "D120"));

            // set of one M bit (address halves swapped)
            SerialPortSendQueue.sendCommand(new SetCommandFrame("M10"), 10, "MM10");
            events.next(Message.Type.ack, 10, "MM10");
            assertTrue(plc.getBit("M10"));
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("M8", 2), 8, "M8");
            // Reading from M8 puts M8 upward into the first byte; M10 is bit 2, so that byte is
            // 0x04 and the next is 0x00.
            assertEquals("0400", events.data(8, "M8"));

            // a frame spoiled on the line gets NAK
            ReadCommandFrame spoiled = new ReadCommandFrame("D2", 2);
            // Adding one to the last byte alters the frame after it was built, so the PLC rejects
            // it.
            spoiled.getFrameData()[spoiled.getFrameData().length - 1]++;
            SerialPortSendQueue.sendCommand(spoiled, 7, "D2");
            events.next(Message.Type.nak, 7, "D2");
        } finally {
            // Unregistering in finally stops this subscriber from receiving events in later tests.
            EventBus.getDefault().unregister(events);
        }
    }
}
