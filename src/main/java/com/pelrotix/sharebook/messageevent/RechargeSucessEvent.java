/*
 * Empty marker type: it holds no fields or methods.
 */
package com.pelrotix.sharebook.messageevent;

public class RechargeSucessEvent {

}
