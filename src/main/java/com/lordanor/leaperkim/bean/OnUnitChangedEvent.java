/*
 * Holds one private boolean set by the constructor; nothing here reads it.
 */
package com.lordanor.leaperkim.bean;

public class OnUnitChangedEvent {
    private boolean changeToKm;//true:公里  false:英里

    public OnUnitChangedEvent(boolean changeToKm){
        this.changeToKm=changeToKm;
    }
}
