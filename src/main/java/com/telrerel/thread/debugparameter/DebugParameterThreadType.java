/*
 * Type codes that DebugParameterTask.run switches on, so each must be distinct; runM1411 is 111,
 * not 1411.
 */
package com.telrerel.thread.debugparameter;

public interface DebugParameterThreadType {
    int runRst = 0;//运行复位
    int runSet = 1;//运行置位
    int runY0 = 2;
    int runX0 = 3;
    int runM311 = 11;
    int runM10 = 10;
    int runM320 = 320;
    int runM1411 = 111;

}
