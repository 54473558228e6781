package com.renlelio.eseal.interfaces;

/**
 * Passes two ints back. Their meaning is defined by the code that invokes it.
 */
public interface ESAdapterCallBack {
    /**
     * 回调接口
     *
     * @param op
     * @param position
     */
    void callBack(int op , int position);
}
