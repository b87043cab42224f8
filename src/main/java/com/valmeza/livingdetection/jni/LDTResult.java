/*
 * Plain holder with public mutable fields for one status passed to CameraListener.onStatus: a
 * process value, a message and a data string.
 */
package com.valmeza.livingdetection.jni;

public class LDTResult {

    public int process;
    public String msg;
    public String data;

    public LDTResult(int process, String msg, String data) {
        this.process = process;
        this.msg = msg;
        this.data = data;
    }
}
