/*
 * Holds handler request codes and mutable shared state: certType and pdfFile are plain statics
 * that any class may overwrite.
 */
package com.renlelio.eseal.bean;

public class Constant {
    public final static int HANDWRITESIGNCODE = 1001;//保存手写签名编码
    public final static int ADAPTERITESIGNCODE = 1002;
    public final static int DISPLAYSIGNPICTURE = 1003;

    public static int certType;//证书类型
    public static String pdfFile;//要签名的Pdf文件
    public static int DELETE = 1;//删除值
    public static int CHECK = 2;//检查值
    public static final int SINGLEORMORE = 2222;
}
