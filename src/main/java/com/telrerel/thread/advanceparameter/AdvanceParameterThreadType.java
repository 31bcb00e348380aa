/*
 * Type codes that AdvanceParameterTask.run switches on; runD427 to runD431 have no case there, so
 * such tasks send nothing.
 */
package com.telrerel.thread.advanceparameter;

public interface AdvanceParameterThreadType {

    int runWrite = 2;
    int runD79 = 79;
    int runD403 = 403;
    int runD418 = 418;
    int runD426 = 426;

    int runD427 = 427;
    int runD428 = 428;
    int runD429 = 429;
    int runD430 = 430;
    int runD431 = 431;

}
