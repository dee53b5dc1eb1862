/*
 * Mutable holder for one int selected-item value, set by the constructor and replaceable through
 * its setter.
 */
package com.pelrotix.sharebook.messageevent;

public class MessageScrollEvent {

    private int selectedItem;

    public MessageScrollEvent(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

}
