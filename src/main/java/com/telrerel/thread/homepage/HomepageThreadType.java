/*
 * Switch-usable codes choosing a HomepageTask's command; runM8 and runD120 also serve as queue
 * tags.
 */
package com.telrerel.thread.homepage;

public interface HomepageThreadType {
    int runRst = 0;
    int runSet = 1;
    int runWrite = 2;
    int runM8 = 8;
    int runD120 = 120;
}
