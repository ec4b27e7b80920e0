/*
 * Callback with two postCallback overloads: one takes an error string, the other takes two
 * identifiers.
 */
package almefen.ecarinsusale.utils;

public interface UploadCallback {
    void postCallback(String error);

    void postCallback(String serverid, String mediaid);
}
