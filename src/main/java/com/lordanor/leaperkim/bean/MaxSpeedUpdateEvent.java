/*
 * Wraps a single float speed value in a public mutable field.
 */
package com.lordanor.leaperkim.bean;

public class MaxSpeedUpdateEvent {
    public MaxSpeedUpdateEvent(float speed){
        this.speed=speed;
    }
    public float speed;
}
