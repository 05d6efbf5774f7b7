/*
 * Callback with one method that receives the FaceItem a user picked.
 */
package com.dorrobex.UIChatField.common;

import com.dorrobex.UIChatField.FaceItem;

public interface OnEmojiSelectedListener {
    void onItemClick(FaceItem data);
}
