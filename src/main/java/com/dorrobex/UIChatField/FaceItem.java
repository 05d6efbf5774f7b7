/*
 * Plain data holder of three public strings, with no logic of its own.
 */
package com.dorrobex.UIChatField;

public class FaceItem {
    public String faceText;
    public String faceDir;
    public String facePath;
}
