/*
 * Wraps a single float current value in a public mutable field.
 */
package com.lordanor.leaperkim.bean;

public class MaxCurrentUpdateEvent  {
    public MaxCurrentUpdateEvent(float current){
        this.current=current;
    }
    public float current;
}
