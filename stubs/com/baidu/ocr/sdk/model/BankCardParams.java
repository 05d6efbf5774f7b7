/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the bank card
 * recognizer's parameters (the image only).
 */
package com.baidu.ocr.sdk.model;

public class BankCardParams extends BaseParams {
}
