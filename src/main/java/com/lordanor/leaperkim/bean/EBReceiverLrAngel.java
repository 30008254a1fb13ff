/*
 * Carries one float value in a public field set at construction.
 */
package com.lordanor.leaperkim.bean;

public class EBReceiverLrAngel {
    public float lrAngel;

    public EBReceiverLrAngel(float lrAngel) {
        this.lrAngel = lrAngel;
    }
}
