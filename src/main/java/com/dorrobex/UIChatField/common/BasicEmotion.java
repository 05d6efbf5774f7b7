/*
 * Holds a label with a list of FaceItem entries; the empty constructor leaves the list null.
 */
package com.dorrobex.UIChatField.common;

import com.dorrobex.UIChatField.FaceItem;

import java.util.ArrayList;

public class BasicEmotion {
    public String label;
    public ArrayList<FaceItem> faceItems;

    public BasicEmotion(){

    }
}
