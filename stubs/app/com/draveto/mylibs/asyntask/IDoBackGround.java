/*
 * Stand-in for the maker's library com.draveto.mylibs (not served anywhere): work done off the
 * main thread (onDoBackGround), then finished on it (onCompleted).
 */
package com.draveto.mylibs.asyntask;

public interface IDoBackGround {
    void onDoBackGround(boolean isFinish);

    void onCompleted();
}
