package com.telrerel.utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class HexadecimalUtilTest {

    /** Decodes a bit-device response the way MyService (M600, X12) and DebugPresenter do. */
    private static List<String> bits(String responseHex) {
        StringBuilder sb = new StringBuilder();
        for (String s : HexadecimalUtil.getStrList(responseHex, 4)) {
            sb.append(HexadecimalUtil.flipString(HexadecimalUtil.hexStringToBinary(s), 8));
        }
        return new ArrayList<>(Arrays.asList(sb.toString().split("")));
    }

    @Test
    public void bitResponseGivesBitIAtIndexI() {
        // byte 0 = 0x05 (bits 0 and 2), byte 1 = 0x80 (bit 15), byte 2 = 0x02 (bit 17)
        List<String> bits = bits("05800200");
        assertEquals(32, bits.size());
        for (int i = 0; i < 32; i++) {
            boolean set = i == 0 || i == 2 || i == 15 || i == 17;
            assertEquals("bit " + i, set ? "1" : "0", bits.get(i));
        }
    }

    @Test
    public void wordResponseGivesOneRegisterPerEntry() {
        // Registers come low byte first: D418 = 0x1234, D419 = 0xFFFF, D420 = 0x000A
        ArrayList<String> words = HexadecimalUtil.flipString("3412FFFF0A00");
        assertEquals(Arrays.asList("1234", "FFFF", "000A"), words);
        assertEquals(0x1234, HexadecimalUtil.hex2dec(words.get(0)));
        assertEquals(65535, HexadecimalUtil.hex2dec(words.get(1)));
        assertEquals(10, HexadecimalUtil.hex2dec(words.get(2)));
    }
}
