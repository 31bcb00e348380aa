/*
 * Rebuilds a received reply frame from its data and checks its sum. The caller must pass the two
 * received sum bytes to setOriSum before calling setData, because setData runs checksum at once.
 * checksum sums the data plus ETX through ChecksumUtils, lays out STX, data and ETX in frameData,
 * and compares the result with oriSum to set validSum.
 */
package com.dalberio.serialport.frame;

import com.dalberio.serialport.Command;
import com.dalberio.serialport.util.ChecksumUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 构建回复帧：
 * STX	1	0x02
 * DATA	N	读出数据
 * ETX	1	0x03
 * SUM	2	校验和
 */
public class ResponseFrame {
    private byte stx = Command.STX;
    private byte[] data;
    private byte etx = Command.ETX;
    /**
     * The two sum bytes as received, compared against sum, which is computed locally.
     */
    private byte[] oriSum;
    private byte[] sum;
    private boolean validSum;
    private byte[] frameData;

    public byte getStx() {
        return stx;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
        checksum();
    }

    public byte getEtx() {
        return etx;
    }

    public byte[] getSum() {
        return sum;
    }

    public byte[] getOriSum() {
        return oriSum;
    }

    public void setOriSum(byte[] oriSum) {
        this.oriSum = oriSum;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public boolean isValidSum() {
        return validSum;
    }

    // 做校验和的数据
    private List<Byte> getChecksumData() {
        List<Byte> byteList = new ArrayList<>();

        if (this.data != null) {
            for (byte b : this.data) {
                byteList.add(b);
            }
        }
        byteList.add(this.etx);
        return byteList;
    }

    // 校验和
    private void checksum() {
        List<Byte> checksumData = getChecksumData();
        this.sum = ChecksumUtils.calculate(checksumData);
        frameData = new byte[checksumData.size() + 1 + 2];
        frameData[0] = this.stx;
        for (int i = 0; i < checksumData.size(); i++) {
            frameData[i + 1] = checksumData.get(i);
        }

        // Without a two-byte oriSum the reply counts as invalid, and the last two frame bytes stay
        // zero.
        if (oriSum != null && oriSum.length == 2) {
            this.validSum = oriSum[0] == sum[0] && oriSum[1] == sum[1];
            frameData[checksumData.size() + 1] = oriSum[0];
            frameData[checksumData.size() + 2] = oriSum[1];
        } else {
            this.validSum = false;
        }
    }
}
