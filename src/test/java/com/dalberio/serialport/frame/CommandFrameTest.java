package com.dalberio.serialport.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalberio.serialport.util.ByteUtils;
import com.dalberio.serialport.util.HexUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Frame layout: STX, command, 4-char address, 2-char byte count, data, ETX, 2-char sum. */
public class CommandFrameTest {

    private static String text(CommandFrame frame) {
        return new String(frame.getFrameData(), StandardCharsets.ISO_8859_1)
                .replace('\u0002', '<').replace('\u0003', '>');
    }

    @Test
    public void readFramesCarryAreaAddressCountAndSum() {
        // 30+31+30+30+34+30+32+03 = 0x15A
        assertEquals("<0100402>5A", text(new ReadCommandFrame("D2", 2)));
        assertEquals("<0008102>", text(new ReadCommandFrame("X12", 2)).substring(0, 9));
        assertEquals("<000A004>", text(new ReadCommandFrame("Y0", 4)).substring(0, 9));
        assertEquals("<0014B08>", text(new ReadCommandFrame("M600", 8)).substring(0, 9));
        assertEquals("<001E001>", text(new ReadCommandFrame("M8000")).substring(0, 9));
        assertEquals("<0134410>", text(new ReadCommandFrame("D418", 16)).substring(0, 9));
        assertEquals("<00E0002>", text(new ReadCommandFrame("D8000", 2)).substring(0, 9));
    }

    @Test
    public void writeSetAndResetFrames() {
        // 300 -> "012C", sent low byte first as 2 bytes
        String d120 = text(new WriteCommandFrame("D120", HexUtils.hexStr2BinStr(ByteUtils.decimal2fitHex(300))));
        assertEquals("<110F0022C01>", d120.substring(0, 13));
        // 3 bytes go lowest first, padded to 4 with a zero high byte
        assertEquals("<100A00401020300>", text(new WriteCommandFrame("Y0", "000000110000001000000001")).substring(0, 17));
        // M is written by byte, as it is read: M600 is byte 0x14B
        assertEquals("<1014B020201>", text(new WriteCommandFrame("M600", "0000000100000010")).substring(0, 13));
        // set and reset send a bit address, halves swapped, with no byte count; X and Y are octal
        assertEquals("<7580A>", text(new SetCommandFrame("M600")).substring(0, 7));
        assertEquals("<8580A>", text(new RstCommandFrame("M600")).substring(0, 7));
        assertEquals("<70005>", text(new SetCommandFrame("Y0")).substring(0, 7));
        assertEquals("<80A04>", text(new RstCommandFrame("X12")).substring(0, 7));
    }

    @Test
    public void responseSumIsChecked() {
        ResponseFrame good = new ResponseFrame();
        good.setOriSum(new byte[]{'C', '8'}); // 30+35+30+30+03 = 0xC8
        good.setData("0500".getBytes(StandardCharsets.US_ASCII));
        assertTrue(good.isValidSum());

        ResponseFrame bad = new ResponseFrame();
        bad.setOriSum(new byte[]{'C', '9'});
        bad.setData("0500".getBytes(StandardCharsets.US_ASCII));
        assertFalse(bad.isValidSum());
    }
}
