/*
 * Declares one no-argument, void method that implementing components must supply.
 */
package com.dorrobex.UIChatField.widgets;

/**
 * 需要计时功能的组件实现该接口，重载startTimer()
 */
public interface Component {
    void startTimer();
}
