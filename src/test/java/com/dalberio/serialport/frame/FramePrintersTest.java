package com.dalberio.serialport.frame;

import static org.junit.Assert.assertEquals;

import com.dalberio.serialport.util.AddressUtils;
import com.dalberio.serialport.util.AsciiUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Each printer's main prints its sample frame bytes (hex) or values. */
public class FramePrintersTest {

    private interface Main {
        void run(String[] args) throws Exception;
    }

    private static String out(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            main.run(new String[0]);
        } finally {
            System.setOut(old);
        }
        return buf.toString("UTF-8").replace("\r", "");
    }

    @Test
    public void printersPrintTheirSamples() throws Exception {
        // X10 is byte 0x81; sum 0x15D
        assertEquals("{2,30,30,30,38,31,30,31,3,35,44,}\n", out(ReadCommandFrame::main));
        // Y0 is 0x00A0; "10000001" goes as count "02", data "8100"; sum 0x230
        assertEquals("{2,31,30,30,41,30,30,32,38,31,30,30,3,33,30,}\n", out(WriteCommandFrame::main));
        // set and reset send Y0's bit address 0x500 with its halves swapped
        assertEquals("{2,37,30,30,30,35,3,46,46,}\n", out(SetCommandFrame::main));
        assertEquals("{2,38,30,30,30,35,3,30,30,}\n", out(RstCommandFrame::main));
        assertEquals("2\n3\n3\n30\n30\n41\n31\n1000000100000000\n", out(AddressUtils::main));
        assertEquals("01\n", out(AsciiUtils::main));
    }
}
