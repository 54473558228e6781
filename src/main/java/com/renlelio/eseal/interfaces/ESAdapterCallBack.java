package com.renlelio.eseal.interfaces;

/**
 * Passes two ints back. Their meaning is defined by the code that invokes it.
 */
public interface ESAdapterCallBack {
    /**
     * 回调接口
     *
     * @param i
     * @param i1
     */
    void callBack(int i , int i1);
}
