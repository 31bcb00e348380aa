/*
 * Builds the byte frame for one command to the device. Each constructor stores the command code,
 * turns the address text into four ASCII hex characters through AddressUtils, optionally sets a
 * byte count or encodes a binary data string, and calls checksum last. checksum takes COMMAND
 * through ETX from getChecksumData, gets the two sum bytes from ChecksumUtils and assembles STX,
 * that body and the sum into frameData. getFrameData and toString expose frameData. The bytes are
 * fixed at construction, and the public setters change only id and the address text.
 */
package com.dalberio.serialport.frame;

import com.dalberio.serialport.Command;
import com.dalberio.serialport.util.AddressUtils;
import com.dalberio.serialport.util.ByteUtils;
import com.dalberio.serialport.util.ChecksumUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 构造命令帧
 * STX	1	0x02
 * COMMAND	1	指令码，1Byte
 * ADDRESS	4	地址，4Bytes
 * BYTE_NUM	2	读写字节数，2Bytes
 * DATA	N	数据，读写的数据
 * ETX	1	0x03
 * SUM	2	校验和，2Bytes
 */
public abstract class CommandFrame {
    private final byte stx = Command.STX;
    private byte cmd;
    private byte[] addr;
    /**
     * Raw bytes 0 and 1, not ASCII characters. The two-argument constructor leaves this default in
     * place, and getChecksumData skips num for set and reset commands.
     */
    private byte[] num = new byte[]{0, 0x01};
    /**
     * ASCII hex characters, two per data byte; null unless the binary-string constructor fills it.
     */
    protected byte[] data;
    private final byte etx = Command.ETX;
    private byte[] sum;

    //自己的编号
    private int id;
    private String address;
    /**
     * STX, the checksum body and the two sum bytes, built once by checksum.
     */
    private byte[] frameData;

    CommandFrame(byte cmd, String address) {
        this.cmd = cmd;
        setAddress(address, cmd);
        // Must come last, because the sum and frame are built from cmd, addr, num and data as they
        // stand at this point.
        checksum();
    }

    CommandFrame(byte cmd, String address, int numOfByte) {
        this.cmd = cmd;
        setAddress(address, cmd);
        setLength(numOfByte);
        checksum();
    }

    CommandFrame(byte cmd, String address, String binDataStr) {
        this.cmd = cmd;
        setAddress(address, cmd);
        this.data = getByteData(binDataStr);
        checksum();
    }

    /**
     * The constructors do not store the address text, so this returns null until
     * setAddress(String) is called.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Stores the text only; addr and frameData keep the bytes built at construction.
     */
    public void setAddress(String address) {
        this.address = address;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    //获取字节（2位代表1个byte）
    private byte[] getByteData(String binDataStr) {
        // Turns a string of binary digits into ASCII hex bytes, 8 bits per byte taken from the
        // right, so the lowest byte comes first. The byte count is rounded up to even. For
        // example, "10000001" gives length "02" and data "8100". Empty input or more than 512 bits
        // fails in setLength.
        int length = binDataStr.length();
        int dataLen = length / 8;
        if (length % 8 != 0) {
            dataLen++;
        }

        if(dataLen % 2 == 1){
            dataLen ++;
        }
        setLength(dataLen);

        StringBuilder builder = new StringBuilder();
        // Walks 8-bit chunks from the right end, so the leftmost chunk may be shorter. For
        // example, "1100000001" gives "01" and then "03", and data becomes "0103".
        for (int i = length; i > 0; i -= 8) {
            int beginIndex = i - 8;
            String tmp;
            if (beginIndex < 0) {
                tmp = binDataStr.substring(0, i);
            } else {
                tmp = binDataStr.substring(beginIndex, i);
            }
            int parseInt = Integer.parseInt(tmp, 2);
            String parseIntStr = Integer.toHexString(parseInt).toUpperCase();
            // Pads a single hex digit so each byte takes two characters: 5 gives "05".
            if (parseIntStr.length() == 1) {
                builder.append("0");
            }
            builder.append(parseIntStr);
        }

        // Padding zeros go at the end, as the highest byte.
        int lack = dataLen * 2 - builder.length();
        for (int i = 0; i < lack; i++) {
            builder.append("0");
        }
        String dataStr = builder.toString();
        // Each hex character is stored as its ASCII code, so the array is twice dataLen long.
        char[] dataChar = dataStr.toCharArray();
        byte[] data = new byte[dataChar.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) dataChar[i];
        }
        return data;
    }

    public byte getStx() {
        return stx;
    }

    public byte getCmd() {
        return cmd;
    }

    public byte[] getAddr() {
        return addr;
    }

    public byte[] getNum() {
        return num;
    }

    public byte[] getData() {
        return data;
    }

    public byte getEtx() {
        return etx;
    }

    public byte[] getSum() {
        return sum;
    }

    private void setAddress(String address, byte cmd) {
        this.addr = AddressUtils.getAddress(address, cmd);
    }

    /**
     * Writes the count as two ASCII hex characters: 2 gives {'0','2'} and 64 gives "40". The range
     * check runs before num is touched.
     */
    private void setLength(int dataLen) {
        if (dataLen < 1 || 0x40 < dataLen)
            throw new IllegalArgumentException("长度不能必须大于0小于等于64");
        String lenStr = Integer.toHexString(dataLen & 0xFF).toUpperCase();

        if (lenStr.length() == 1) {
            this.num = new byte[]{'0', (byte) lenStr.charAt(0)};
        } else {
            this.num = new byte[]{(byte) lenStr.charAt(0), (byte) lenStr.charAt(1)};
        }
    }

    // 做校验和的数据
    private List<Byte> getChecksumData() {
        List<Byte> byteList = new ArrayList<>();
        // The list runs from COMMAND to ETX, so STX is left out of the sum. addr must be a
        // four-byte array; AddressUtils returns null for an unknown area, and that fails here.
        byteList.add(this.cmd);

        //所有置位及复位命令，地址前后两字节对调
        if (this.cmd == Command.CMD_SET || this.cmd == Command.CMD_RST) {
            byteList.add(this.addr[2]);
            byteList.add(this.addr[3]);
            byteList.add(this.addr[0]);
            byteList.add(this.addr[1]);
        } else {
            byteList.add(this.addr[0]);
            byteList.add(this.addr[1]);
            byteList.add(this.addr[2]);
            byteList.add(this.addr[3]);
        }


        // Set and reset frames carry no BYTE_NUM.
        if (this.cmd != Command.CMD_SET && this.cmd != Command.CMD_RST) {
            byteList.add(this.num[0]);
            byteList.add(this.num[1]);
        }

        if (this.data != null) {
            for (byte b : this.data) {
                byteList.add(b);
            }
        }
        byteList.add(Command.ETX);
        return byteList;
    }

    // 校验和
    private void checksum() {
        List<Byte> checksumData = getChecksumData();
        this.sum = ChecksumUtils.calculate(checksumData);
        // Adds one slot for STX in front and two for the sum behind. A read frame has 8 body bytes
        // (command, four address, two count, ETX), so it is 11 bytes in all.
        frameData = new byte[checksumData.size() + 1 + 2];
        frameData[0] = Command.STX;
        for (int i = 0; i < checksumData.size(); i++) {
            frameData[i + 1] = checksumData.get(i);
        }

        frameData[checksumData.size() + 1] = sum[0];
        frameData[checksumData.size() + 2] = sum[1];
    }

    public byte[] getFrameData() {
        return frameData;
    }

    @Override
    public String toString() {
        // Hex text of the whole frame, from STX through the sum.
        return ByteUtils.bytes2HexStr(getFrameData());
    }
}
