/*
 * Two static boolean flags shared across the process, both false at start; no code here reads or
 * sets them.
 */
package com.dorrobex.UIChatField.common;

public class ListenerPool {
    public static boolean faceItemClick = false;
    public static boolean faceAddClick = false;
}
