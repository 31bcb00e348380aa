/*
 * Switch-usable constant codes choosing which command a GeneralParameterTask sends.
 */
package com.telrerel.thread.generalparameter;

public interface GeneralParameterThreadType {
    
    int runRst = 0;
    int runSet = 1;
    int runM17 = 17;
}
