/* Stand-in for the Baidu OCR SDK: the words read from an ID card (null where the card has none). */
package com.baidu.ocr.sdk.model;

/**
 * The SDK's result holds more fields too.
 */
public class IDCardResult {
    private final Word idNumber;
    private final Word name;

    public IDCardResult(Word idNumber, Word name) {
        this.idNumber = idNumber;
        this.name = name;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public Word getName() {
        return name;
    }
}
