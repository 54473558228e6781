/*
 * Mutable holder for a result code and description plus an algorithm name, a signature algorithm
 * and an integer algorithm length. An unset resultCode reads 0, the same value as the success
 * code.
 */
package com.renlelio.eseal.bean;

public class ESResultVoInner {
    private int resultCode;
    private String resultDesc;
    private String algorithm;
    private String signAlg;
    /**
     * algLen is a plain int whose unit and range are not checked here.
     */
    private int algLen;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public int getAlgLen() {
        return algLen;
    }

    public void setAlgLen(int algLen) {
        this.algLen = algLen;
    }
}
